// Stand-in for Minecraft 26.1: a player on the server, with the interactions the game delivers.
package net.minecraft.server.level;

import net.fabricmc.fabric.api.event.player.UseEntityCallback;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.PlayerAdvancements;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Interactions here skip the game's placement checks: placeBlock always sets the held block item's
 * default state at the position, where Minecraft asks the block for its placement state and first
 * tests whether it may be placed there.
 */
public class ServerPlayer extends Player {
    private final MinecraftServer server;
    private final PlayerAdvancements advancements = new PlayerAdvancements();

    public ServerPlayer(MinecraftServer server, ServerLevel level, String name) {
        super(level, name);
        this.server = server;
    }

    @Override
    public ServerLevel level() { return (ServerLevel) super.level(); }

    public MinecraftServer getServer() { return server; }

    public PlayerAdvancements getAdvancements() { return advancements; }

    /** Using the held item in the air; an item on cooldown does nothing. */
    public InteractionResult useItem(InteractionHand hand) {
        ItemStack stack = getItemInHand(hand);
        if (stack.isEmpty() || getCooldowns().isOnCooldown(stack)) return InteractionResult.PASS;
        return stack.use(level(), this, hand);
    }

    /** Using the held item on an entity: UseEntityCallback first, then the item's own hook. */
    public InteractionResult interactOn(Entity entity, InteractionHand hand) {
        for (UseEntityCallback callback : UseEntityCallback.EVENT.listeners()) {
            InteractionResult result = callback.interact(this, level(), hand, entity, null);
            if (result != InteractionResult.PASS) return result;
        }
        ItemStack stack = getItemInHand(hand);
        if (entity instanceof LivingEntity living && !stack.isEmpty()) {
            return stack.getItem().interactLivingEntity(stack, this, living, hand);
        }
        return InteractionResult.PASS;
    }

    /** Using the held item on a block face. */
    public InteractionResult useItemOn(BlockPos pos, Direction face, InteractionHand hand) {
        BlockState state = level().getBlockState(pos);
        return state.useItemOn(getItemInHand(hand), level(), this, hand, new BlockHitResult(Vec3.atCenterOf(pos), face, pos, false));
    }

    /** Placing the held block item at the position. */
    public boolean placeBlock(BlockPos pos, InteractionHand hand) {
        ItemStack stack = getItemInHand(hand);
        if (!(stack.getItem() instanceof BlockItem blockItem)) return false;
        BlockState state = blockItem.getBlock().defaultBlockState();
        level().setBlock(pos, state);
        blockItem.getBlock().setPlacedBy(level(), pos, state, this, stack);
        return true;
    }
}
