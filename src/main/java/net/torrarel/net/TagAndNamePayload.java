/*
 * Packet carrying an entity's network id, a name and a hand. These values match the inputs that
 * tryNameAndTag needs once the entity is found.
 */
package net.torrarel.net;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.world.InteractionHand;

public record TagAndNamePayload(int entityId, String name, InteractionHand hand) implements CustomPacketPayload {
    public static final Type<TagAndNamePayload> ID = new Type<>(Identifier.fromNamespaceAndPath("bell-of-companions", "tag_and_name"));
    /**
     * Fields are written in the order id, name, hand. The hand travels as its ordinal and is
     * decoded by indexing InteractionHand.values(), so both sides need the same enum order.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, TagAndNamePayload> CODEC = StreamCodec.composite(
        ByteBufCodecs.VAR_INT, TagAndNamePayload::entityId,
        ByteBufCodecs.STRING_UTF8, TagAndNamePayload::name,
        ByteBufCodecs.idMapper(i -> InteractionHand.values()[i], Enum::ordinal), TagAndNamePayload::hand,
        TagAndNamePayload::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() { return ID; }
}
