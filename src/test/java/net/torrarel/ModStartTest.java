/*
 * Starts the game and checks that each entrypoint has done its setup: the config file on disk, the
 * bell block, its block entity and both items in the registries, and the action payload surviving
 * a serverbound encode and decode. It also checks that use-entity and death listeners exist, that
 * the console command runs, and that the key mapping, bell renderer, wolf pet tag component and
 * Mod Menu entrypoint are present. A second test checks where the two items appear in the creative
 * tab.
 */
package net.torrarel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.List;

import com.terraformersmc.modmenu.api.ModMenuApi;

import net.fabricmc.fabric.api.client.rendering.v1.BlockEntityRendererRegistry;
import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.event.player.UseEntityCallback;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.torrarel.client.TorraRelModMenuIntegration;
import net.torrarel.component.PetTagComponentImpl;
import net.torrarel.component.TorraRelComponents;
import net.torrarel.net.PetActionPayload;
import org.junit.jupiter.api.Test;

class ModStartTest {
	@Test
	void startingTheGameRunsEveryEntrypointFromFabricModJson() {
		Minecraft client = TestGame.start();

		// The file exists only if startup loaded or created the config.
		assertTrue(Files.exists(FabricLoader.getInstance().getConfigDir().resolve("bell-of-companions.json")));
		// Block, block entity and bell item share this one id.
		Identifier bell = Identifier.fromNamespaceAndPath("bell-of-companions", "pet_bell");
		assertEquals(TorraRelBlocks.PET_BELL_BLOCK, BuiltInRegistries.BLOCK.getValue(bell));
		assertEquals(TorraRelBlocks.PET_BELL_BLOCK_ENTITY, BuiltInRegistries.BLOCK_ENTITY_TYPE.getValue(bell));
		assertEquals(TorraRelItems.PET_BELL, BuiltInRegistries.ITEM.getValue(bell));
		assertEquals(TorraRelItems.PET_TAGGER, BuiltInRegistries.ITEM.getValue(Identifier.fromNamespaceAndPath("bell-of-companions", "pet_tagger")));

		PetActionPayload payload = new PetActionPayload("recall", "some-pet");
		// transmit must hand back a payload equal to the one sent, which only works if its codec
		// is registered for serverbound play.
		assertEquals(payload, PayloadTypeRegistry.serverboundPlay().transmit(payload));
		// Non-empty listener lists show that something subscribed to these events, not which
		// handler did.
		assertFalse(UseEntityCallback.EVENT.listeners().isEmpty());
		assertFalse(ServerLivingEntityEvents.AFTER_DEATH.listeners().isEmpty());
		// A return of 1 shows the command tree is registered and reloadconfig succeeded.
		assertEquals(1, client.getSingleplayerServer().runCommand("torrarel reloadconfig"));

		assertTrue(KeyMapping.ALL.stream().anyMatch(k -> k.getName().equals("key.bell-of-companions.open_pet_list")));
		assertNotNull(BlockEntityRendererRegistry.get(TorraRelBlocks.PET_BELL_BLOCK_ENTITY));
		// A wolf created but never added to the level is enough to read its component.
		var wolf = EntityType.WOLF.create(client.getSingleplayerServer().overworld(), EntitySpawnReason.COMMAND);
		assertInstanceOf(PetTagComponentImpl.class, TorraRelComponents.PET_TAG.get(wolf));
		assertInstanceOf(TorraRelModMenuIntegration.class, FabricLoader.getInstance().getEntrypoints("modmenu", ModMenuApi.class).get(0));
	}

	@Test
	void bellAndTaggerAreAddedToToolsAndUtilities() {
		TestGame.start();
		List<ItemStack> items = CreativeModeTabs.buildContents(CreativeModeTabs.TOOLS_AND_UTILITIES);
		// The tab must hold exactly these three items in this order, so the bell and then the
		// tagger follow the name tag.
		assertEquals(List.of(Items.NAME_TAG, TorraRelItems.PET_BELL, TorraRelItems.PET_TAGGER), items.stream().map(ItemStack::getItem).toList());
	}
}
