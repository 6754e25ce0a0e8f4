/*
 * Checks the block entity renderer registered for the pet bell. draw builds a fresh renderer from
 * the registry and extracts a render state for the given partial tick. It then submits that state
 * into a new collector and returns the first submission. The single test places a bell, checks its
 * resting model state and texture, and rings it from the east. It then changes the block's
 * attachment and facing to see which shake direction the renderer reports. Finally it lets the
 * ring run out.
 */
package net.torrarel.client.render;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.mojang.blaze3d.vertex.PoseStack;

import net.fabricmc.fabric.api.client.rendering.v1.BlockEntityRendererRegistry;
import net.minecraft.client.model.object.bell.BellModel;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.BellBlock;
import net.minecraft.world.level.block.state.properties.BellAttachType;
import net.minecraft.world.phys.Vec3;
import net.torrarel.TestGame;
import net.torrarel.TorraRelBlocks;
import net.torrarel.block.entity.TorraRelBlockEntity;
import org.junit.jupiter.api.Test;

class TorraRelBlockEntityRendererTest {
    /**
     * The registry returns a generic renderer, hence the unchecked cast. A new renderer and
     * collector are made on every call, so no state carries over from one draw to the next.
     */
    @SuppressWarnings("unchecked")
    private static SubmitNodeCollector.Submitted draw(TorraRelBlockEntity bell, float partialTick) {
        var renderer = (BlockEntityRenderer<TorraRelBlockEntity, Object>) BlockEntityRendererRegistry.get(TorraRelBlocks.PET_BELL_BLOCK_ENTITY)
            .create(new BlockEntityRendererProvider.Context());
        Object state = renderer.createRenderState();
        renderer.extractRenderState(bell, state, partialTick, Vec3.ZERO, null);
        SubmitNodeCollector collector = new SubmitNodeCollector();
        renderer.submit(state, new PoseStack(), collector, new CameraRenderState());
        return collector.submitted.get(0);
    }

    @Test
    void theBellSwingsFromTheRingWithItsOwnTexture() {
        ServerLevel level = TestGame.start().getSingleplayerServer().overworld();
        BlockPos pos = new BlockPos(0, 70, 0);
        level.setBlock(pos, TorraRelBlocks.PET_BELL_BLOCK.defaultBlockState());
        TorraRelBlockEntity bell = (TorraRelBlockEntity) level.getBlockEntity(pos);

        SubmitNodeCollector.Submitted still = draw(bell, 0.5F);
        // A bell that has not been rung has swing 0 and no shake direction, and it is drawn with
        // its own sprite instead of the vanilla bell's.
        assertEquals(new BellModel.State(0.0F, null), still.state());
        assertEquals("bell-of-companions:block/bell2body11", still.sprite().texture().toString());
        assertNotNull(still.texture());

        // After ringing from EAST and one level tick, drawing at partial tick 0.5 gives a swing
        // value of 1.5. The expected shake direction for the default block state is SOUTH, not the
        // EAST the ring came from.
        bell.tryStartRinging(0, Direction.EAST);
        level.tick();
        assertEquals(new BellModel.State(1.5F, Direction.SOUTH), ((BellModel) draw(bell, 0.5F).model()).state());

        // The shake direction depends on the current block state: a single-wall bell keeps EAST,
        // facing UP still gives EAST, and facing WEST gives NORTH.
        bell.setBlockState(bell.getBlockState().setValue(BellBlock.ATTACHMENT, BellAttachType.SINGLE_WALL));
        assertEquals(Direction.EAST, ((BellModel.State) draw(bell, 0.0F).state()).shakeDirection());
        bell.setBlockState(bell.getBlockState().setValue(BellBlock.FACING, Direction.UP));
        assertEquals(Direction.EAST, ((BellModel.State) draw(bell, 0.0F).state()).shakeDirection());
        bell.setBlockState(bell.getBlockState().setValue(BellBlock.FACING, Direction.WEST));
        assertEquals(Direction.NORTH, ((BellModel.State) draw(bell, 0.0F).state()).shakeDirection());
        // Thirty more ticks end the swing, and the shake direction goes back to null.
        for (int i = 0; i < 30; i++) level.tick();
        assertNull(((BellModel.State) draw(bell, 0.0F).state()).shakeDirection());
    }
}
