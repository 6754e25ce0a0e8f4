// Stand-in for Minecraft 26.1: a block entity with saved data.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.TagValueOutput;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

public class BlockEntity {
    private final BlockEntityType<?> type;
    protected Level level;
    protected final BlockPos worldPosition;
    private BlockState blockState;

    public BlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        this.type = type;
        this.worldPosition = pos;
        this.blockState = state;
    }

    public BlockEntityType<?> getType() { return type; }
    public Level getLevel() { return level; }
    public void setLevel(Level level) { this.level = level; }
    public BlockPos getBlockPos() { return worldPosition; }
    public BlockState getBlockState() { return blockState; }
    public void setBlockState(BlockState state) { blockState = state; }

    /** Marks the block entity's data as changed (the stand-in saves on request only). */
    public void setChanged() {
    }

    public boolean triggerEvent(int type, int data) {
        return false;
    }

    protected void saveAdditional(ValueOutput out) {
    }

    protected void loadAdditional(ValueInput in) {
    }

    public CompoundTag saveWithoutMetadata() {
        // Registries are null here; Minecraft passes in the caller's registry lookup.
        TagValueOutput out = TagValueOutput.createWithContext(ProblemReporter.DISCARDING, null);
        saveAdditional(out);
        return out.buildResult();
    }

    public void loadWithComponents(CompoundTag tag) {
        // Only loadAdditional runs here; Minecraft also reads the stored data components.
        loadAdditional(ValueInput.of(tag));
    }

    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return null;
    }
}
