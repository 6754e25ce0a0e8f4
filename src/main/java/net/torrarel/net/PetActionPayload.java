/*
 * Packet pairing an action name with a pet UUID. Both are sent as plain UTF-8 strings under the
 * pet_action identifier.
 */
package net.torrarel.net;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record PetActionPayload(String action, String petUuid) implements CustomPacketPayload {
    public static final Type<PetActionPayload> ID = new Type<>(Identifier.fromNamespaceAndPath("bell-of-companions", "pet_action"));
    /**
     * Writes action first, then petUuid, and reads them back in that order to rebuild the record.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, PetActionPayload> CODEC = StreamCodec.composite(
        ByteBufCodecs.STRING_UTF8, PetActionPayload::action,
        ByteBufCodecs.STRING_UTF8, PetActionPayload::petUuid,
        PetActionPayload::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() { return ID; }
}
