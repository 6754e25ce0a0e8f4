/*
 * Checks the PET_TAG component. Any living entity carries it, including a zombie and a player, and
 * its name starts empty. rebuilt captures an entity's NBT and revives it, so the checks show that
 * the tag name is saved with the entity data. They also show that clearTagIfMatches ignores a name
 * that does not match. Using the tagger while sneaking clears the name in the saved data too.
 */
package net.torrarel.component;

import static org.junit.jupiter.api.Assertions.assertEquals;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.TamableAnimal;
import net.torrarel.GameTest;
import net.torrarel.TestGame;
import net.torrarel.util.PetOwnershipHelper;
import org.junit.jupiter.api.Test;

class PetTagComponentTest extends GameTest {
    /**
     * The revived entity is a separate object in the same level but keeps the original UUID.
     */
    private LivingEntity rebuilt(LivingEntity entity) {
        return (LivingEntity) PetOwnershipHelper.reviveEntity(PetOwnershipHelper.captureEntityNbt(entity), level);
    }

    @Test
    void everyLivingEntityHasTheComponentAndItTravelsWithTheEntityData() {
        assertEquals("", TorraRelComponents.PET_TAG.get(TestGame.spawn(EntityType.ZOMBIE, player, 2, 0)).getTagName());
        assertEquals("", TorraRelComponents.PET_TAG.get(player).getTagName());

        TamableAnimal wolf = TestGame.taggedWolf(player, "Rex", 2);
        LivingEntity copy = rebuilt(wolf);
        assertEquals(wolf.getUUID(), copy.getUUID());
        assertEquals("pet", TorraRelComponents.PET_TAG.get(copy).getTagName());

        TorraRelComponents.clearTagIfMatches(copy, "other");
        assertEquals("pet", TorraRelComponents.PET_TAG.get(copy).getTagName());
        // After the sneak-use, a fresh rebuild is read instead of the live wolf, to show that the
        // cleared name was written into the saved data.
        player.setShiftKeyDown(true);
        TestGame.useTagger(player, wolf);
        assertEquals("", TorraRelComponents.PET_TAG.get(rebuilt(wolf)).getTagName());
    }
}
