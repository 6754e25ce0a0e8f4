/*
 * Packet sent by the pet tagger's quick-name path to the player's client, carrying the target
 * entity's network id and the hand that was used.
 */
package net.torrarel.net;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.world.InteractionHand;

public record OpenNameScreenPayload(int entityId, InteractionHand hand) implements CustomPacketPayload {
    public static final Type<OpenNameScreenPayload> ID = new Type<>(Identifier.fromNamespaceAndPath("bell-of-companions", "open_name_screen"));
    /**
     * The entity id goes out as a var-int. The hand goes out as its enum ordinal and is decoded by
     * indexing InteractionHand.values(), so both sides need the same enum order.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, OpenNameScreenPayload> CODEC = StreamCodec.composite(
        ByteBufCodecs.VAR_INT, OpenNameScreenPayload::entityId,
        ByteBufCodecs.idMapper(i -> InteractionHand.values()[i], Enum::ordinal), OpenNameScreenPayload::hand,
        OpenNameScreenPayload::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() { return ID; }
}
