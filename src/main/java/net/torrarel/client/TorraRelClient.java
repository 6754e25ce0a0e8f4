/*
 * Sets up the client side: two network receivers, an end-of-tick key check and a block entity
 * renderer. Each receiver schedules its work through the client's execute. The name message opens
 * a naming screen for a resolved living entity. The list response only refreshes a PetListScreen
 * that is already open. The key mapping field is assigned during initialization and polled every
 * tick.
 */
package net.torrarel.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.BlockEntityRendererRegistry;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.resources.Identifier;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.torrarel.TorraRelBlocks;
import net.torrarel.client.render.TorraRelBlockEntityRenderer;
import net.torrarel.net.OpenNameScreenPayload;
import net.torrarel.net.PetListResponsePayload;

public class TorraRelClient implements ClientModInitializer {
    private KeyMapping openPetListKey;

    @Override
    public void onInitializeClient() {
        ClientPlayNetworking.registerGlobalReceiver(OpenNameScreenPayload.ID, (payload, context) ->
            context.client().execute(() -> openNameScreen(context.client(), payload.entityId(), payload.hand())));
        ClientPlayNetworking.registerGlobalReceiver(PetListResponsePayload.ID, (payload, context) ->
            context.client().execute(() -> {
                Screen currentScreen = context.client().screen;
                // A response that arrives after the list screen was closed or replaced is dropped
                // silently.
                if (currentScreen instanceof PetListScreen screen) {
                    screen.updateEntries(payload.entries(), payload.maxRecallDistanceBlocks());
                }
            }));
        ClientTickEvents.END_CLIENT_TICK.register(this::onClientTick);
        BlockEntityRendererRegistry.register(TorraRelBlocks.PET_BELL_BLOCK_ENTITY, TorraRelBlockEntityRenderer::new);

        // The field stays null until this line runs, which the tick handler checks before polling.
        openPetListKey = KeyMappingHelper.registerKeyMapping(new KeyMapping(
            "key.bell-of-companions.open_pet_list",
            InputConstants.Type.KEYSYM,
            InputConstants.KEY_B,
            KeyMapping.Category.register(Identifier.fromNamespaceAndPath("bell-of-companions", "general"))
        ));
    }

    private void openNameScreen(Minecraft client, int entityId, InteractionHand hand) {
        if (client.level == null) {
            return;
        }

        Entity entity = client.level.getEntity(entityId);
        // A null result for an unknown id fails this check too, so nothing opens.
        if (entity instanceof LivingEntity livingEntity) {
            client.setScreen(new PetNameScreen(livingEntity, hand));
        }
    }

    private void onClientTick(Minecraft client) {
        if (client.player == null || client.level == null) {
            return;
        }

        // The loop drains every queued press, and each press replaces the screen with a fresh
        // PetListScreen.
        while (openPetListKey != null && openPetListKey.consumeClick()) {
            client.setScreen(new PetListScreen());
        }
    }
}
