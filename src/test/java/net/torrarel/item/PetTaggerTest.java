/*
 * Covers using the pet tagger. tag uses the tagger on a target and returns the last chat line, and
 * most checks compare that reply. A successful tag sets the entity tag, the PET_TAG component and
 * a registry record. It also plays a sound, costs durability and starts a cooldown. Sneak-use
 * reverses the tag. Each refused target stays untagged with no record. The tests also check how
 * the allowlist, the denylist and strict tameable mode interact, the quick-naming flow that needs
 * a name tag, and the item tooltips.
 */
package net.torrarel.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.animal.fox.Fox;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import net.torrarel.GameTest;
import net.torrarel.TestGame;
import net.torrarel.TorraRelItems;
import net.torrarel.component.TorraRelComponents;
import net.torrarel.registry.PetRegistry;
import org.junit.jupiter.api.Test;

class PetTaggerTest extends GameTest {
    private String tag(LivingEntity target) {
        TestGame.useTagger(player, target);
        return TestGame.lastChat(player);
    }

    @Test
    void taggingAnOwnedPetTagsRecordsAndCoolsDown() {
        // Durability is turned on so that one use leaves a damage value of 1. A pet with no custom
        // name is named by its type, giving "Tagged Wolf.".
        config.infiniteDurability = false;
        TamableAnimal wolf = TestGame.tamedWolf(player, 2, 0);
        assertEquals("Tagged Wolf.", tag(wolf));

        assertTrue(wolf.entityTags().contains("pet"));
        assertTrue(TorraRelComponents.isTagged(wolf, "pet"));
        // The record stores the owner's UUID and the entity type id, as well as the tagged flag.
        PetRegistry.PetRecord record = PetRegistry.get(player.getServer()).getRecord(wolf.getUUID());
        assertTrue(record.tagged);
        assertEquals(player.getUUID(), record.ownerUuid);
        assertEquals("minecraft:wolf", record.typeId);
        assertTrue(player.level().sounds.get(0).startsWith("minecraft:entity.experience_orb.pickup"));
        ItemStack tagger = player.getMainHandItem();
        assertEquals(1, tagger.getDamageValue());
        assertTrue(player.getCooldowns().isOnCooldown(tagger));
        // Tagging an already tagged pet gives its own message instead of tagging it again.
        assertEquals("This pet is already tagged.", tag(wolf));
    }

    @Test
    void sneakUseUntagsAndSaysWhenThereIsNoTag() {
        TamableAnimal wolf = TestGame.tamedWolf(player, 2, 0);
        tag(wolf);
        // Sneaking turns the next use into removal. The registry record is kept but marked
        // untagged, not deleted. A second removal reports that there is no tag.
        player.setShiftKeyDown(true);
        assertEquals("Removed the tag from Wolf.", tag(wolf));
        assertFalse(wolf.entityTags().contains("pet"));
        assertFalse(TorraRelComponents.isTagged(wolf, "pet"));
        assertFalse(PetRegistry.get(player.getServer()).getRecord(wolf.getUUID()).tagged);
        assertEquals("This pet is not tagged.", tag(wolf));
    }

    @Test
    void everyRefusalLeavesTheEntityUntagged() {
        // Each case pairs a target with its expected refusal. Villagers and wandering traders get
        // the same message. Both an untamed wolf and a wolf tamed by someone else count as "not
        // your tamed pet".
        ServerPlayer other = player.getServer().addPlayer("Other");
        Fox fox = TestGame.spawn(EntityType.FOX, player, 2, 0);
        List<Object[]> cases = List.of(
            new Object[] {other, "Players cannot be tagged."},
            new Object[] {TestGame.spawn(EntityType.VILLAGER, player, 2, 0), "Villagers cannot be tagged."},
            new Object[] {TestGame.spawn(EntityType.WANDERING_TRADER, player, 2, 0), "Villagers cannot be tagged."},
            new Object[] {TestGame.spawn(EntityType.ZOMBIE, player, 2, 0), "This creature cannot be tagged."},
            new Object[] {TestGame.spawn(EntityType.SKELETON, player, 2, 0), "This creature cannot be tagged."},
            new Object[] {TestGame.spawn(EntityType.WOLF, player, 2, 0), "This is not your tamed pet."},
            new Object[] {TestGame.tamedWolf(other, 2, 0), "This is not your tamed pet."},
            new Object[] {fox, "This fox does not trust you."});
        for (Object[] c : cases) {
            LivingEntity target = (LivingEntity) c[0];
            assertEquals(c[1], tag(target));
            assertFalse(target.entityTags().contains("pet"), c[1].toString());
            // A refusal creates no registry record at all; getRecord returns null.
            assertNull(PetRegistry.get(player.getServer()).getRecord(target.getUUID()));
        }
        // The same fox can be tagged as soon as it trusts the player, so trust was the only thing
        // blocking it.
        fox.addTrustedUuid(player.getUUID());
        assertEquals("Tagged Fox.", tag(fox));
    }

    @Test
    void allowlistExemptsHostilesAndUntamedButNotTheDenylist() {
        // Allowlisted types skip the tamed-and-owned check, so the hostile skeleton and the
        // untamed pig are tagged. The zombie is still refused because it is on the default
        // denylist, which beats the allowlist.
        config.taggerEntityAllowlist = List.of("minecraft:skeleton", "minecraft:zombie", "minecraft:pig");
        assertEquals("Tagged Skeleton.", tag(TestGame.spawn(EntityType.SKELETON, player, 2, 0)));
        assertEquals("Tagged Pig.", tag(TestGame.spawn(EntityType.PIG, player, 2, 0)));
        assertEquals("This creature cannot be tagged.", tag(TestGame.spawn(EntityType.ZOMBIE, player, 2, 0)));

        // With strict tameable mode off and an empty allowlist, an untamed pig can be tagged
        // without being listed.
        config.strictTameableOnly = false;
        config.taggerEntityAllowlist = List.of();
        assertEquals("Tagged Pig.", tag(TestGame.spawn(EntityType.PIG, player, 3, 0)));
    }

    @Test
    void quickNamingAsksForAName() {
        config.quickNameEnabled = true;
        config.requireNameTagForQuickName = true;
        TamableAnimal wolf = TestGame.tamedWolf(player, 2, 0);
        // With a name tag required and none carried, an unnamed tamed pet is refused. After a name
        // tag is added, an untamed wolf is still refused for not being tamed.
        assertEquals("You need a name tag to name this pet.", tag(wolf));
        player.getInventory().add(new ItemStack(Items.NAME_TAG));
        assertEquals("Tame it first, then tag it.", tag(TestGame.spawn(EntityType.WOLF, player, 2, 0)));
        player.chat.clear();
        // An unnamed tamed wolf with a name tag present gets no chat reply and no tag. This is
        // where the naming screen takes over, as in the naming screen test.
        tag(wolf);
        assertTrue(player.chat.isEmpty());
        assertFalse(wolf.entityTags().contains("pet"));

        // A wolf that already has a custom name is tagged straight away under that name.
        wolf.setCustomName(Component.literal("Rex"));
        assertEquals("Tagged Rex.", tag(wolf));
    }

    @Test
    void tooltipsShowTagNameRangeAndRemoveHint() {
        // The tooltips quote the configured tag name. The bell line shows the 256-block range of
        // the default preset, and under "high" it reads "from any distance", matching that
        // preset's -1 recall distance.
        config.tagName = "buddy";
        assertEquals(List.of("Pet Tagger", "Use on a pet to tag it \"buddy\"", "Sneak and use to remove the tag"),
            lines(TorraRelItems.PET_TAGGER));
        assertEquals(List.of("Pet Bell", "Calls pets tagged \"buddy\" within 256 blocks"), lines(TorraRelItems.PET_BELL));
        config.performancePreset = "high";
        assertEquals("Calls pets tagged \"buddy\" from any distance", lines(TorraRelItems.PET_BELL).get(1));
    }

    /**
     * Tooltip lines are built with an empty context, no player and the normal flag, then turned
     * into plain strings. The item name comes first.
     */
    private static List<String> lines(Item item) {
        return new ItemStack(item).getTooltipLines(Item.TooltipContext.EMPTY, null, TooltipFlag.NORMAL).stream().map(Component::getString).toList();
    }
}
