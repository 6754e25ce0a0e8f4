/*
 * Builds the bell item and a tagging tool, registers both when init runs, and adds both to the
 * tools-and-utilities creative tab. Both items stack to one, and the tagger also wears out after
 * 128 uses. The items are constructed during class initialization but enter the item registry only
 * inside init, so init must run before they are used.
 */
package net.torrarel;

import net.fabricmc.fabric.api.creativetab.v1.CreativeModeTabEvents;
import net.fabricmc.fabric.api.creativetab.v1.FabricCreativeModeTabOutput;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.torrarel.item.TorraRelItem;
import net.torrarel.item.PetTaggerItem;

public class TorraRelItems {
	/**
	 * Must match TorraRelBlocks.PET_BELL_ID so the block and its item share one id.
	 */
	private static final Identifier PET_BELL_ID = Identifier.fromNamespaceAndPath("bell-of-companions", "pet_bell");
	private static final Identifier PET_TAGGER_ID = Identifier.fromNamespaceAndPath("bell-of-companions", "pet_tagger");

	/**
	 * Reading TorraRelBlocks.PET_BELL_BLOCK here loads and registers the block class before this
	 * item is built.
	 */
	public static final Item PET_BELL = new TorraRelItem(
		TorraRelBlocks.PET_BELL_BLOCK,
		new Item.Properties().stacksTo(1).setId(ResourceKey.create(Registries.ITEM, PET_BELL_ID))
	);

	public static final Item PET_TAGGER = new PetTaggerItem(
		new Item.Properties().stacksTo(1).durability(128).setId(ResourceKey.create(Registries.ITEM, PET_TAGGER_ID))
	);

	/**
	 * The tab listener registered here is not run now; it only appends both items whenever that
	 * tab's contents are built.
	 */
	public static void init() {
		Registry.register(BuiltInRegistries.ITEM, PET_BELL_ID, PET_BELL);

		Registry.register(BuiltInRegistries.ITEM, PET_TAGGER_ID, PET_TAGGER);

		CreativeModeTabEvents.modifyOutputEvent(CreativeModeTabs.TOOLS_AND_UTILITIES).register((FabricCreativeModeTabOutput output) -> {
			output.accept(PET_BELL);
			output.accept(PET_TAGGER);
		});
	}
}
