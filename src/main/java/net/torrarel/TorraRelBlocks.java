/*
 * Registers the pet bell block and its block entity type under one shared id as static fields, so
 * the first access to this class performs both registrations. The block copies every property of
 * the vanilla bell. The empty init method only forces that class loading.
 */
package net.torrarel;

import net.fabricmc.fabric.api.object.builder.v1.block.entity.FabricBlockEntityTypeBuilder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.torrarel.block.TorraRelBlock;
import net.torrarel.block.entity.TorraRelBlockEntity;

public class TorraRelBlocks {
	public static final Identifier PET_BELL_ID = Identifier.fromNamespaceAndPath("bell-of-companions", "pet_bell");

	public static final Block PET_BELL_BLOCK = Registry.register(
		BuiltInRegistries.BLOCK,
		PET_BELL_ID,
		new TorraRelBlock(BlockBehaviour.Properties.ofFullCopy(Blocks.BELL).setId(ResourceKey.create(Registries.BLOCK, PET_BELL_ID)))
	);

	/**
	 * This is declared after the block because static fields initialize in text order, and the
	 * builder needs the already registered block.
	 */
	public static final BlockEntityType<TorraRelBlockEntity> PET_BELL_BLOCK_ENTITY = Registry.register(
		BuiltInRegistries.BLOCK_ENTITY_TYPE,
		PET_BELL_ID,
		FabricBlockEntityTypeBuilder.create(TorraRelBlockEntity::new, PET_BELL_BLOCK).build()
	);

	public static void init() {}

	private TorraRelBlocks() {}
}
