/*
 * Covers using the pet bell. ring puts a bell in the main hand and uses it. atPlayer treats a pet
 * within 0.01 blocks of the player as having been called. The tests check that only tagged pets in
 * range come, and the chat, sound, particle and advancement feedback. They also check the
 * cooldown, that a cooldown does not carry into another world, and how the pet cap works with the
 * sort order. The last test shows that villagers are left behind, while registry pets outside the
 * search box or unloaded are still brought.
 */
package net.torrarel.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.UUID;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.TamableAnimal;
import net.torrarel.GameTest;
import net.torrarel.TestGame;
import net.torrarel.TorraRelItems;
import org.junit.jupiter.api.Test;

class PetBellTest extends GameTest {
    private InteractionResult ring() {
        TestGame.hold(player, TorraRelItems.PET_BELL);
        return player.useItem(InteractionHand.MAIN_HAND);
    }

    private boolean atPlayer(Entity pet) {
        return pet.position().distanceTo(player.position()) < 0.01;
    }

    @Test
    void ringingCallsTaggedPetsInRangeOnceACooldown() {
        // The default range is 256 blocks, so the tagged wolf at 10 comes and the one at 300
        // stays. The untagged wolf at 5 stays although it is closest.
        TamableAnimal near = TestGame.taggedWolf(player, null, 10);
        TamableAnimal far = TestGame.taggedWolf(player, null, 300);
        TamableAnimal untagged = TestGame.tamedWolf(player, 5, 0);

        assertEquals(InteractionResult.SUCCESS, ring());
        assertTrue(atPlayer(near));
        // Pets are spawned at block centres, so an unmoved pet sits at x + 0.5, for example 300.5.
        assertEquals(300.5, far.getX());
        assertEquals(5.5, untagged.getX());
        assertEquals("Called 1 pets.", TestGame.lastChat(player));
        assertTrue(level.sounds.stream().anyMatch(s -> s.startsWith("minecraft:block.bell.use")));
        assertTrue(level.particles.contains("minecraft:heart x12"));
        var advancement = level.getServer().getAdvancements().get(Identifier.fromNamespaceAndPath("bell-of-companions", "pet_bell_use"));
        assertTrue(player.getAdvancements().getOrStartProgress(advancement).isDone());

        // Ringing again at once is refused with PASS, and the moved wolf stays at x = 20, so a
        // ring inside the cooldown calls nobody.
        near.setPos(20, 64, 0);
        assertEquals(InteractionResult.PASS, ring());
        assertEquals(20.0, near.getX());
    }

    @Test
    void aCooldownFromAnotherWorldDoesNotHoldTheBell() {
        TestGame.tick(client, 200);
        ring();
        // A ring in one world, then the server stops and a new world with a random name starts.
        // The bell in the new world works at once.
        level.getServer().stop();
        client = Minecraft.start(FabricLoader.getInstance().getGameDir(), "world-" + UUID.randomUUID(), player.getName().getString());
        player = (ServerPlayer) client.player;
        TamableAnimal wolf = TestGame.taggedWolf(player, null, 30);
        assertEquals(InteractionResult.SUCCESS, ring());
        assertTrue(atPlayer(wolf));
    }

    @Test
    void sortOrderDecidesWhichPetsTheCapLets() {
        // The preset is set to "custom" so the hand-set cap of 1 and the zero cooldown hold.
        // Furthest-first sorting then picks the wolf at 20 over the one at 5.
        config.performancePreset = "custom";
        config.maxPetCountPerPlayer = 1;
        config.recallCooldownSeconds = 0;
        config.recallSortOrder = "furthest";
        TamableAnimal near = TestGame.taggedWolf(player, null, 5);
        TamableAnimal far = TestGame.taggedWolf(player, null, 20);
        ring();
        assertTrue(atPlayer(far));
        assertEquals(5.5, near.getX());
        // The cap notice is the second-to-last chat line, not the last one.
        assertEquals("Only the first 1 pets were called.", player.chat.get(player.chat.size() - 2).getString());

        far.setPos(40, 64, 0);
        // Under "type" sorting, the cat at 30 blocks wins the single slot over the wolf at 40, so
        // the order is not by distance.
        config.recallSortOrder = "type";
        TamableAnimal cat = TestGame.spawn(EntityType.CAT, player, 30, 0);
        cat.setTame(true, true);
        cat.setOwner(player);
        TestGame.useTagger(player, cat);
        level.getServer().tick();
        ring();
        assertTrue(atPlayer(cat));
        assertEquals(40.0, far.getX());
    }

    @Test
    void villagersStayAndRegistryPetsOutsideTheBoxOrUnloadedComeToo() {
        // The villager carries a plain "pet" entity tag and still stays put. The wolf moved to x
        // 5000 is far outside any normal search and still comes. The wolf removed from the world
        // is brought back as a new object with the same UUID, at the player, with its tag and
        // owner kept.
        LivingEntity villager = TestGame.spawn(EntityType.VILLAGER, player, 3, 0);
        villager.addTag("pet");
        TamableAnimal strayed = TestGame.taggedWolf(player, null, 4);
        strayed.setPos(5000, 64, 0);
        TamableAnimal unloaded = TestGame.taggedWolf(player, null, 6);
        unloaded.discard();
        config.recallMethod = "command";

        ring();
        assertEquals(3.5, villager.getX());
        assertTrue(atPlayer(strayed));
        Entity revived = level.getEntity(unloaded.getUUID());
        assertNotSame(unloaded, revived);
        assertTrue(atPlayer(revived));
        assertTrue(revived.entityTags().contains("pet"));
        assertEquals(player, ((TamableAnimal) revived).getOwner());
    }
}
