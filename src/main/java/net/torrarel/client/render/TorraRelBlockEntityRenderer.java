/*
 * Draws the bell block entity with vanilla's bell model and a custom body texture, in two phases.
 * extractRenderState copies the ring timer, light, break progress and a swing direction from the
 * block entity into a reusable BellRenderState. submit then poses the model from that state alone
 * and queues it for drawing. The model and sprite getter are built once per renderer and reused
 * for every bell it draws.
 */
package net.torrarel.client.render;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.model.object.bell.BellModel;
import net.minecraft.client.renderer.Sheets;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.state.BellRenderState;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.resources.model.sprite.SpriteGetter;
import net.minecraft.client.resources.model.sprite.SpriteId;
import net.minecraft.core.Direction;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.BellBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BellAttachType;
import net.minecraft.world.phys.Vec3;
import net.torrarel.block.entity.TorraRelBlockEntity;

import org.jetbrains.annotations.Nullable;

/**
 * Renders the {@link TorraRelBlockEntity} with vanilla's bell model and a custom body texture,
 * taking the ringing animation timing from the block entity.
 */
public final class TorraRelBlockEntityRenderer implements BlockEntityRenderer<TorraRelBlockEntity, BellRenderState> {
    /**
     * Looked up on the blocks atlas, so the texture must be stitched into the block sheet under
     * this namespace and path.
     */
    private static final SpriteId BELL_BODY_TEXTURE = new SpriteId(
            Sheets.BLOCKS_MAPPER.sheet(),
            Identifier.fromNamespaceAndPath("bell-of-companions", "block/bell2body11")
    );

    private final SpriteGetter sprites;
    /**
     * One model instance is shared across bells, so setupAnim must run right before each
     * submission to avoid drawing another bell's pose.
     */
    private final BellModel model;

    public TorraRelBlockEntityRenderer(BlockEntityRendererProvider.Context context) {
        this.sprites = context.sprites();
        this.model = new BellModel(context.bakeLayer(ModelLayers.BELL));
    }

    @Override
    public BellRenderState createRenderState() {
        return new BellRenderState();
    }

    @Override
    public void extractRenderState(TorraRelBlockEntity entity, BellRenderState state, float partialTick, Vec3 cameraPos, @Nullable ModelFeatureRenderer.CrumblingOverlay breakProgress) {
        // Fills in the position, light coordinates and break progress that submit later reads from
        // the state.
        BlockEntityRenderState.extractBase(entity, state, breakProgress);
        // Passing partialTick lets the block entity interpolate the ring timer between game ticks
        // for smooth swinging.
        state.ticks = entity.getRingTicks(partialTick);
        // A null direction means no swing, so an idle bell is drawn hanging straight.
        state.shakeDirection = entity.isRinging()
                ? naturalShakeDirection(entity.getBlockState(), entity.getLastSideHit())
                : null;
    }

    /**
     * Picks the swing direction from the bell's attachment: wall bells swing sideways relative to
     * their facing, all others swing away from their facing. Falls back to {@code lastSideHit}
     * (or north) when the state carries no facing/attachment.
     */
    private static Direction naturalShakeDirection(BlockState state, @Nullable Direction lastSideHit) {
        // Guards getValue, which would fail on a block state lacking either property.
        if (!state.hasProperty(BellBlock.FACING) || !state.hasProperty(BellBlock.ATTACHMENT)) {
            // No facing/attachment — use lastSideHit as-is.
            return lastSideHit != null ? lastSideHit : Direction.NORTH;
        }
        Direction facing = state.getValue(BellBlock.FACING);
        BellAttachType attach = state.getValue(BellBlock.ATTACHMENT);
        // For example, a wall bell facing NORTH swings EAST, while a floor or ceiling bell facing
        // NORTH swings SOUTH via getOpposite.
        return (attach == BellAttachType.SINGLE_WALL || attach == BellAttachType.DOUBLE_WALL)
                ? switch (facing) {
                    case NORTH -> Direction.EAST;
                    case SOUTH -> Direction.WEST;
                    case EAST -> Direction.SOUTH;
                    case WEST -> Direction.NORTH;
                    // Covers any facing the four cases above don't match, using the same fallback
                    // as a state with no properties.
                    default -> lastSideHit != null ? lastSideHit : Direction.NORTH;
                }
                : facing.getOpposite();
    }

    @Override
    public void submit(BellRenderState state, PoseStack matrices, SubmitNodeCollector queue, CameraRenderState cameraState) {
        // Ticks drive the swing amplitude over time, and the direction picks the axis it swings
        // around.
        BellModel.State bellState = new BellModel.State(state.ticks, state.shakeDirection);
        this.model.setupAnim(bellState);
        // The -1 colour draws the texture untinted, and break progress adds the cracking overlay
        // while the block is being mined.
        queue.submitModel(this.model, bellState, matrices, state.lightCoords, OverlayTexture.NO_OVERLAY, -1, BELL_BODY_TEXTURE, this.sprites, 0, state.breakProgress);
    }
}
