// Stand-in for Fabric API: builds a block entity type.
package net.fabricmc.fabric.api.object.builder.v1.block.entity;

import java.util.function.BiFunction;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

public final class FabricBlockEntityTypeBuilder<T extends BlockEntity> {
    private final BiFunction<BlockPos, BlockState, T> factory;

    private FabricBlockEntityTypeBuilder(BiFunction<BlockPos, BlockState, T> factory) {
        this.factory = factory;
    }

    public static <T extends BlockEntity> FabricBlockEntityTypeBuilder<T> create(BiFunction<BlockPos, BlockState, T> factory, Block... blocks) {
        // The blocks argument is ignored here; Fabric API makes the built type valid only for the
        // given blocks.
        return new FabricBlockEntityTypeBuilder<>(factory);
    }

    public BlockEntityType<T> build() {
        return new BlockEntityType<>(factory);
    }
}
