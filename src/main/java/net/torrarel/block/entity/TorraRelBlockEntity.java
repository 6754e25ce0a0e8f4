/*
 * Stores when the bell last rang and which side was struck, and derives the swing animation from
 * the level's game time. tryStartRinging runs on the server, enforces the cooldown and sends a
 * block event. triggerEvent copies the time and side wherever that event arrives, so isRinging,
 * getRingAngle and getRingTicks can be read for rendering. Both fields survive saving and loading.
 */
package net.torrarel.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BellBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.torrarel.TorraRelBlocks;

import org.jetbrains.annotations.Nullable;

public class TorraRelBlockEntity extends BlockEntity {
	public static final int RING_DURATION_TICKS = 30;

	/**
	 * -1 means never rung. Every reader treats a negative value as no ring in progress and no
	 * cooldown.
	 */
	private long lastRingTime = -1;
	private Direction lastSideHit = Direction.NORTH;

	public TorraRelBlockEntity(BlockPos pos, BlockState state) {
		super(TorraRelBlocks.PET_BELL_BLOCK_ENTITY, pos, state);
	}

	/**
	 * Starts a ring if allowed by the given cooldown (in game ticks).
	 *
	 * @param cooldownTicks minimum number of ticks between rings (0 = no cooldown)
	 * @return true if the ring effect was started
	 */
	public boolean tryStartRinging(int cooldownTicks) {
		return tryStartRinging(cooldownTicks, null);
	}

	public boolean tryStartRinging(int cooldownTicks, @Nullable Direction sideHit) {
		// Without a level there is no game time, so the ring is refused.
		if (this.level == null) return false;

		long now = this.level.getGameTime();
		// The cooldown counts from the previous ring's start. With 60 ticks and a ring at tick
		// 1000, rings are refused until tick 1060, where now minus last equals 60.
		if (cooldownTicks > 0 && this.lastRingTime >= 0 && (now - this.lastRingTime) < cooldownTicks) {
			return false;
		}

		this.lastRingTime = now;
		if (sideHit != null) {
			this.lastSideHit = sideHit;
		} else if (this.getBlockState().hasProperty(BellBlock.FACING)) {
			this.lastSideHit = this.getBlockState().getValue(BellBlock.FACING);
		}

		// Marks the entity dirty so the new ring time is saved with the chunk.
		this.setChanged();
		Level w = this.level;
		if (w != null && !w.isClientSide()) {
			// Block event type 1 is handled by triggerEvent, which rebuilds the side from its 3D
			// data value. Because that returns true, the event also reaches nearby clients.
			w.blockEvent(this.worldPosition, this.getBlockState().getBlock(), 1, this.lastSideHit.get3DDataValue());
		}

		return true;
	}

	public boolean isRinging() {
		Level w = this.level;
		if (w == null || this.lastRingTime < 0) return false;
		return (w.getGameTime() - this.lastRingTime) < RING_DURATION_TICKS;
	}

	/**
	 * Returns the current ring angle for rendering, or 0 if not ringing.
	 * Uses a dampened sine wave for a natural bell swing effect.
	 */
	public float getRingAngle(float tickDelta) {
		Level w = this.level;
		if (w == null || this.lastRingTime < 0) return 0f;

		// tickDelta adds the fraction of the current tick for smooth motion. For example, 10 ticks
		// after a ring with tickDelta 0.5 gives an elapsed value of 10.5.
		float elapsed = (w.getGameTime() - this.lastRingTime) + tickDelta;
		if (elapsed < 0 || elapsed > RING_DURATION_TICKS) return 0f;

		float progress = Math.min(1f, elapsed / RING_DURATION_TICKS);
		// Dampened oscillation
		float amplitude = 15f; // degrees
		// This is one full sine period over the 30 ticks, scaled down linearly. At elapsed 7.5,
		// progress 0.25 gives sin(π/2) × 15 × 0.75 = 11.25 degrees, and the angle is back at 0
		// when progress reaches 1.
		return (float) Math.sin(progress * Math.PI * 2) * amplitude * (1f - progress);
	}

	/**
	 * Returns the progress of the ring animation (0-RING_DURATION_TICKS).
	 * Returns 0 if not ringing.
	 */
	public float getRingTicks(float tickDelta) {
		Level w = this.level;
		if (w == null || this.lastRingTime < 0) return 0f;

		float elapsed = (w.getGameTime() - this.lastRingTime) + tickDelta;
		// The result runs from 0 to 30 ticks, including the fraction of a tick.
		if (elapsed < 0 || elapsed > RING_DURATION_TICKS) return 0f;
		return elapsed;
	}

	public Direction getLastSideHit() {
		return this.lastSideHit;
	}

	@Override
	public boolean triggerEvent(int type, int data) {
		if (type == 1) {
			// Ring event: restart the animation and record the struck side.
			if (this.level != null) {
				// This uses the receiving level's own current time, so the animation starts when
				// the event is processed there.
				this.lastRingTime = this.level.getGameTime();
			}
			this.lastSideHit = Direction.from3DDataValue(data);
			return true;
		}
		return super.triggerEvent(type, data);
	}

	@Override
	protected void saveAdditional(ValueOutput view) {
		super.saveAdditional(view);
		view.putLong("LastRingTime", this.lastRingTime);
		view.putString("LastSideHit", this.lastSideHit.getName());
	}

	@Override
	protected void loadAdditional(ValueInput view) {
		super.loadAdditional(view);
		this.lastRingTime = view.getLongOr("LastRingTime", -1);
		// A missing or unknown name falls back to north, matching the field's default.
		Direction d = Direction.byName(view.getStringOr("LastSideHit", "north"));
		this.lastSideHit = d != null ? d : Direction.NORTH;
	}

	@Override
	public Packet<ClientGamePacketListener> getUpdatePacket() {
		return ClientboundBlockEntityDataPacket.create(this);
	}
}
