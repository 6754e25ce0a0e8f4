/*
 * A bell block that, when clicked or powered by redstone, may ring and pass its center to
 * TorraRelItem.recallPets. Both triggers read the same config and choose between the tool's
 * settings and block-specific ones by the blockSettingsMode string. They convert the cooldown from
 * seconds to ticks and ask the block entity to start a ring. The recall runs only when the entity
 * accepts. Placing the block also completes a fixed advancement for the placing player.
 */
package net.torrarel.block;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.advancements.AdvancementProgress;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BellBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.redstone.Orientation;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.torrarel.block.entity.TorraRelBlockEntity;
import net.torrarel.config.TorraRelConfig;
import net.torrarel.item.TorraRelItem;

import org.jetbrains.annotations.Nullable;

public class TorraRelBlock extends BellBlock {
	public TorraRelBlock(BlockBehaviour.Properties settings) {
		super(settings);
	}

	@Override
	public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
		return new TorraRelBlockEntity(pos, state);
	}

	@Override
	public RenderShape getRenderShape(BlockState state) {
		// Render the block model.
		return RenderShape.MODEL;
	}

	@Override
	public InteractionResult useItemOn(ItemStack stack, BlockState state, Level world, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
		// The vanilla bell interaction runs first, and its result is returned unchanged unless this
		// bell rings (the click is then a success) or the cooldown blocks the ring.
		InteractionResult r = super.useItemOn(stack, state, world, pos, player, hand, hit);
		// The cooldown state and the recall are handled on the server, so the client keeps the
		// vanilla result.
		if (world.isClientSide()) return r;

		if (world.getBlockEntity(pos) instanceof TorraRelBlockEntity be) {
			TorraRelConfig cfg = TorraRelConfig.get();
			// Any value other than "tool", compared case-insensitively and including null, selects
			// the block-specific settings.
			var useToolSettings = "tool".equalsIgnoreCase(cfg.blockSettingsMode);

		int cdSeconds = useToolSettings ? cfg.recallCooldownSeconds : cfg.blockRecallCooldownSeconds;
		int range = useToolSettings ? cfg.maxRecallDistanceBlocks : cfg.blockRecallRange;
		double intensity = useToolSettings ? 1.0 : cfg.blockParticleIntensity;

		// Seconds become ticks at 20 per second, so 3 seconds gives 60 ticks. A negative setting
		// clamps to 0, which disables the cooldown.
		int cd = Math.max(0, cdSeconds * 20);
		// During the cooldown the click is still reported as handled instead of passing on the
		// vanilla result.
		if (!be.tryStartRinging(cd, hit.getDirection())) {
			return InteractionResult.CONSUME;
		}

			// The recall is centred on the middle of the bell block, not on the clicking player.
			TorraRelItem.recallPets((ServerLevel) world, player, Vec3.atCenterOf(pos), cfg, range, intensity, false, SoundSource.BLOCKS, 2.0f, true);
			return InteractionResult.SUCCESS;
		}
		return r;
	}

	@Override
	public void setPlacedBy(Level world, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack itemStack) {
		super.setPlacedBy(world, pos, state, placer, itemStack);
		if (world.isClientSide()) return;

		// Award this advancement for whoever placed the block.
		if (placer instanceof ServerPlayer sp) {
			MinecraftServer server = sp.level().getServer();
			if (server == null) return;

			// The advancement is looked up by id on each placement. If it is not loaded, placement
			// simply proceeds without awarding anything.
			var id = Identifier.fromNamespaceAndPath("bell-of-companions", "pet_bell_block_place");
			AdvancementHolder advHolder = server.getAdvancements().get(id);
			if (advHolder == null) return;

			AdvancementProgress progress = sp.getAdvancements().getOrStartProgress(advHolder);
			// Awarding every remaining criterion completes the advancement whatever its criteria
			// require. Once it is complete the list is empty, so later placements award nothing.
			for (String crit : progress.getRemainingCriteria()) {
				sp.getAdvancements().award(advHolder, crit);
			}
		}
	}

	@Override
	public void neighborChanged(BlockState state, Level world, BlockPos pos, Block sourceBlock, @Nullable Orientation wireOrientation, boolean notify) {
		super.neighborChanged(state, world, pos, sourceBlock, wireOrientation, notify);
		if (world.isClientSide()) return;

		// Any neighbour update while the bell is powered attempts a ring, so only the cooldown
		// limits repeated rings from one signal.
		if (world.hasNeighborSignal(pos)) {
			if (!(world.getBlockEntity(pos) instanceof TorraRelBlockEntity be)) return;

		TorraRelConfig cfg = TorraRelConfig.get();
		var useToolSettings = "tool".equalsIgnoreCase(cfg.blockSettingsMode);

		int cdSeconds = useToolSettings ? cfg.recallCooldownSeconds : cfg.blockRecallCooldownSeconds;
		int range = useToolSettings ? cfg.maxRecallDistanceBlocks : cfg.blockRecallRange;
		double intensity = useToolSettings ? 1.0 : cfg.blockParticleIntensity;

		int cd = Math.max(0, cdSeconds * 20);
		// Redstone has no clicked face, so the bell's facing is recorded as the struck side.
		if (!be.tryStartRinging(cd, state.getValue(BellBlock.FACING))) {
			return;
		}

			// This is null when no player is within 32 blocks of the bell's center. It is passed
			// on as is, together with a flag that is false in that case.
			Player nearestPlayer = world.getNearestPlayer(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, 32.0, false);
			TorraRelItem.recallPets((ServerLevel) world, nearestPlayer, Vec3.atCenterOf(pos), cfg, range, intensity, false, SoundSource.BLOCKS, 2.0f, nearestPlayer != null, true);
		}
	}
}
