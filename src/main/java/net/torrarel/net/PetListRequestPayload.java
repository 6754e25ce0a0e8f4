/*
 * Fieldless packet whose arrival alone carries the request for a pet list.
 */
package net.torrarel.net;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record PetListRequestPayload() implements CustomPacketPayload {
    public static final Type<PetListRequestPayload> ID = new Type<>(Identifier.fromNamespaceAndPath("bell-of-companions", "pet_list_request"));
    private static final PetListRequestPayload INSTANCE = new PetListRequestPayload();
    /**
     * The unit codec writes no bytes, and every decode returns the single shared INSTANCE.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, PetListRequestPayload> CODEC = StreamCodec.unit(INSTANCE);

    @Override
    public Type<? extends CustomPacketPayload> type() { return ID; }
}
