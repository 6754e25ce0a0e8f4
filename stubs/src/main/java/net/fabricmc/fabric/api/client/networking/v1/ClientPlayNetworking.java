// Stand-in for Fabric API: client-side play payloads, sent to the integrated server.
package net.fabricmc.fabric.api.client.networking.v1;

import java.util.HashMap;
import java.util.Map;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;

public final class ClientPlayNetworking {
    private static final Map<CustomPacketPayload.Type<?>, PlayPayloadHandler<?>> RECEIVERS = new HashMap<>();

    public static <T extends CustomPacketPayload> boolean registerGlobalReceiver(CustomPacketPayload.Type<T> type, PlayPayloadHandler<T> handler) {
        return RECEIVERS.putIfAbsent(type, handler) == null;
    }

    public static void send(CustomPacketPayload payload) {
        // Handled at once on the calling thread by the server handler, after an encode/decode
        // round trip, instead of being sent over a connection as in Fabric.
        ServerPlayNetworking.receive((ServerPlayer) Minecraft.getInstance().player, PayloadTypeRegistry.serverboundPlay().transmit(payload));
    }

    /** A payload arriving from the server; only the client of that player gets it. */
    @SuppressWarnings("unchecked")
    public static void receive(ServerPlayer to, CustomPacketPayload payload) {
        Minecraft client = Minecraft.getInstance();
        PlayPayloadHandler<CustomPacketPayload> handler = (PlayPayloadHandler<CustomPacketPayload>) RECEIVERS.get(payload.type());
        if (client != null && client.player == to && handler != null) handler.receive(payload, new Context(client));
    }

    public interface PlayPayloadHandler<T extends CustomPacketPayload> {
        void receive(T payload, Context context);
    }

    public record Context(Minecraft client) {
    }

    private ClientPlayNetworking() {}
}
