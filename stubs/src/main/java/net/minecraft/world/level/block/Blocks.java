// Stand-in for Minecraft 26.1: the vanilla blocks that the mod and the runs need.
package net.minecraft.world.level.block;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.block.state.BlockBehaviour;

public final class Blocks {
    public static final Block AIR = register("air", Block::new);
    public static final Block BELL = register("bell", BellBlock::new);
    /**
     * A plain Block here; Minecraft's redstone block is a PoweredBlock giving signal 15.
     */
    public static final Block REDSTONE_BLOCK = register("redstone_block", Block::new);

    private static Block register(String name, java.util.function.Function<BlockBehaviour.Properties, Block> factory) {
        Identifier id = Identifier.withDefaultNamespace(name);
        return Registry.register(BuiltInRegistries.BLOCK, id, factory.apply(BlockBehaviour.Properties.of().setId(ResourceKey.create(Registries.BLOCK, id))));
    }

    private Blocks() {}
}
