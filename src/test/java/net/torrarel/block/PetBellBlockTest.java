/*
 * Places a Pet Bell at a fixed spot and checks ringing by click and by redstone, which pets it
 * calls, and how the ring state survives a save and load. placeBell places the bell from the main
 * hand and returns its block entity. atBell tests whether a pet stands at the bell block's centre.
 */
package net.torrarel.block;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.Identifier;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.torrarel.GameTest;
import net.torrarel.TestGame;
import net.torrarel.TorraRelBlocks;
import net.torrarel.TorraRelItems;
import net.torrarel.block.entity.TorraRelBlockEntity;
import org.junit.jupiter.api.Test;

class PetBellBlockTest extends GameTest {
    /**
     * Centre (8.5, 64.5, 0.5), which every atBell check measures against.
     */
    private static final BlockPos BELL = new BlockPos(8, 64, 0);

    private TorraRelBlockEntity placeBell() {
        TestGame.hold(player, TorraRelItems.PET_BELL);
        player.placeBlock(BELL, InteractionHand.MAIN_HAND);
        return (TorraRelBlockEntity) level.getBlockEntity(BELL);
    }

    private boolean atBell(TamableAnimal pet) {
        // A pet counts as at the bell when within 0.01 of the block centre.
        return pet.position().distanceTo(Vec3.atCenterOf(BELL)) < 0.01;
    }

    @Test
    void placingAndClickingRingsTheBellAndCallsPetsToIt() {
        TamableAnimal wolf = TestGame.taggedWolf(player, null, 30);
        TorraRelBlockEntity bell = placeBell();
        // Placing the bell must grant the pet_bell_block_place advancement.
        var placed = level.getServer().getAdvancements().get(Identifier.fromNamespaceAndPath("bell-of-companions", "pet_bell_block_place"));
        assertTrue(player.getAdvancements().getOrStartProgress(placed).isDone());

        // The first click returns SUCCESS, calls the wolf from x 30.5 to the bell, starts ringing
        // and records the east side as hit.
        assertEquals(InteractionResult.SUCCESS, player.useItemOn(BELL, Direction.EAST, InteractionHand.MAIN_HAND));
        assertTrue(atBell(wolf));
        assertTrue(bell.isRinging());
        assertEquals(Direction.EAST, bell.getLastSideHit());

        // After one server tick the bell is still ringing, so a second click returns CONSUME,
        // leaves the moved wolf at x 30 and keeps the east side.
        wolf.setPos(30, 64, 0);
        level.getServer().tick();
        assertEquals(InteractionResult.CONSUME, player.useItemOn(BELL, Direction.WEST, InteractionHand.MAIN_HAND));
        assertEquals(30.0, wolf.getX());
        assertEquals(Direction.EAST, bell.getLastSideHit());
    }

    @Test
    void customBlockSettingsUseTheBlockRange() {
        // In custom mode the range is measured from the bell at x 8.5, so a wolf at 14.5 (6
        // blocks) is called and one at 40.5 (32 blocks) is not.
        config.blockSettingsMode = "custom";
        config.blockRecallRange = 10;
        TamableAnimal inRange = TestGame.taggedWolf(player, null, 14);
        TamableAnimal outOfRange = TestGame.taggedWolf(player, null, 40);
        placeBell();
        player.useItemOn(BELL, Direction.UP, InteractionHand.MAIN_HAND);
        assertTrue(atBell(inRange));
        assertEquals(40.5, outOfRange.getX());
    }

    @Test
    void redstoneRingsTheBellForTheNearestPlayer() {
        TamableAnimal wolf = TestGame.taggedWolf(player, null, -20);
        TorraRelBlockEntity bell = placeBell();
        // A redstone block placed north of the bell powers it, which rings it for the nearest
        // player and records north as the side hit.
        level.setBlock(BELL.relative(Direction.NORTH), Blocks.REDSTONE_BLOCK.defaultBlockState());
        assertTrue(atBell(wolf));
        assertEquals(Direction.NORTH, bell.getLastSideHit());
        // The level logs sounds and particles as text; the bell must play its resonate sound and
        // emit 8 enchant particles.
        assertTrue(level.sounds.stream().anyMatch(s -> s.startsWith("minecraft:block.bell.resonate")));
        assertTrue(level.particles.contains("minecraft:enchant x8"));
    }

    @Test
    void ringStateIsSavedAndLoaded() {
        TorraRelBlockEntity bell = placeBell();
        // tryStartRinging returns true when a ring starts.
        assertTrue(bell.tryStartRinging(100, Direction.SOUTH));
        var saved = bell.saveWithoutMetadata();
        // A new block entity at the same position, loaded from the saved data, must restore the
        // side and ringing state, so starting another ring fails.
        TorraRelBlockEntity loaded = new TorraRelBlockEntity(BELL, TorraRelBlocks.PET_BELL_BLOCK.defaultBlockState());
        loaded.setLevel(level);
        loaded.loadWithComponents(saved);
        assertEquals(Direction.SOUTH, loaded.getLastSideHit());
        assertTrue(loaded.isRinging());
        assertFalse(loaded.tryStartRinging(100));
    }
}
