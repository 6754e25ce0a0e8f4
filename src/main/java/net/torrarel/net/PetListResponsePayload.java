/*
 * Carries the pet list entries together with a maximum recall distance in blocks. Five entry
 * fields travel with native codecs. The other fourteen are packed into one string by encodeExtra
 * and unpacked by decodeEntry, which fills defaults for missing or unparsable parts, so a short or
 * malformed string still decodes.
 */
package net.torrarel.net;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record PetListResponsePayload(List<PetListEntry> entries, int maxRecallDistanceBlocks) implements CustomPacketPayload {
    public static final Type<PetListResponsePayload> ID = new Type<>(Identifier.fromNamespaceAndPath("bell-of-companions", "pet_list_response"));

    /**
     * Marks where the semicolon-separated head ends and the Base64 NBT suffix begins. Base64
     * output never contains this control character.
     */
    private static final char EXTRA_SUFFIX_SEP = '\u001E';

    /**
     * The sixth field is not a record component: it is the string built by encodeExtra, and the
     * decoder lambda turns it back into a full entry.
     */
    private static final StreamCodec<RegistryFriendlyByteBuf, PetListEntry> ENTRY_CODEC = StreamCodec.composite(
        ByteBufCodecs.STRING_UTF8, PetListEntry::name,
        ByteBufCodecs.STRING_UTF8, PetListEntry::typeId,
        ByteBufCodecs.DOUBLE, PetListEntry::distance,
        ByteBufCodecs.BOOL, PetListEntry::tagged,
        ByteBufCodecs.VAR_INT, PetListEntry::entityId,
        ByteBufCodecs.STRING_UTF8, PetListResponsePayload::encodeExtra,
        (name, typeId, distance, tagged, entityId, extra) ->
            decodeEntry(name, typeId, distance, tagged, entityId, extra)
    );

    /**
     * ByteBufCodecs.list(2048) caps the list, so a longer list is rejected by the codec.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, PetListResponsePayload> CODEC = StreamCodec.composite(
        ENTRY_CODEC.apply(ByteBufCodecs.list(2048)), PetListResponsePayload::entries,
        ByteBufCodecs.VAR_INT, PetListResponsePayload::maxRecallDistanceBlocks,
        PetListResponsePayload::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() { return ID; }

    /** Packs the remaining fields as ';'-separated values, followed by the separator and the Base64 saved NBT. */
    private static String encodeExtra(PetListEntry entry) {
        // Java concatenation writes a null string field as the text null, and the decoder reads
        // that text back unchanged.
        String head = entry.petUuid() + ";"
            + entry.status() + ";"
            + entry.health() + ";"
            + entry.maxHealth() + ";"
            + entry.owned() + ";"
            + entry.lastSeenEpochMs() + ";"
            + entry.lastSeenDimension() + ";"
            + entry.lastDeathEpochMs() + ";"
            + entry.lastDeathDimension() + ";"
            + entry.lastDeathX() + ";"
            + entry.lastDeathY() + ";"
            + entry.lastDeathZ() + ";"
            + entry.pinned();
        // A null or blank NBT gives an empty suffix. Base64 keeps any ';' or separator inside the
        // NBT text from breaking the split.
        String savedB64 = entry.savedNbt() == null || entry.savedNbt().isBlank()
            ? ""
            : Base64.getEncoder().encodeToString(entry.savedNbt().getBytes(StandardCharsets.UTF_8));
        return head + EXTRA_SUFFIX_SEP + savedB64;
    }

    /**
     * Reverses encodeExtra. Each head field is read by position, with its own fallback, so a value
     * that is missing or unparsable can never throw.
     */
    private static PetListEntry decodeEntry(String name, String typeId, double distance, boolean tagged, int entityId, String extra) {
        String savedNbt = "";
        String head = extra;
        // Uses the last separator. If there is none, the whole string is treated as the head and
        // savedNbt stays empty.
        int sep = extra.lastIndexOf(EXTRA_SUFFIX_SEP);
        if (sep >= 0) {
            // A separator in the final position yields an empty Base64 string, and so an empty
            // savedNbt.
            String savedB64 = sep + 1 < extra.length() ? extra.substring(sep + 1) : "";
            savedNbt = decodeBase64OrEmpty(savedB64);
            head = extra.substring(0, sep);
        }

        // The limit of 13 caps the parts at 13 and keeps empty fields, so
        // "u;ok;20.0;20.0;true;0;;0;;0.0;0.0;0.0;true" gives 13 parts with empty dimensions. Any
        // surplus ';' stays in the last part, which then fails to parse as pinned and falls back
        // to false.
        String[] parts = head.split(";", 13);
        String petUuid = parts.length > 0 ? parts[0] : "";
        // The defaults for absent parts are: status "missing", health -1, owned true, and zero
        // times and coordinates.
        String status = parts.length > 1 ? parts[1] : "missing";
        double health = parseDouble(parts, 2, -1.0);
        double maxHealth = parseDouble(parts, 3, -1.0);
        boolean owned = parseBoolean(parts, 4, true);
        long lastSeenEpochMs = parseLong(parts, 5, 0L);
        String lastSeenDimension = parseString(parts, 6, "");
        long lastDeathEpochMs = parseLong(parts, 7, 0L);
        String lastDeathDimension = parseString(parts, 8, "");
        double lastDeathX = parseDouble(parts, 9, 0.0);
        double lastDeathY = parseDouble(parts, 10, 0.0);
        double lastDeathZ = parseDouble(parts, 11, 0.0);
        boolean pinned = parseBoolean(parts, 12, false);

        return new PetListEntry(
            name,
            typeId,
            distance,
            tagged,
            entityId,
            petUuid,
            status,
            health,
            maxHealth,
            owned,
            lastSeenEpochMs,
            lastSeenDimension,
            lastDeathEpochMs,
            lastDeathDimension,
            lastDeathX,
            lastDeathY,
            lastDeathZ,
            savedNbt,
            pinned
        );
    }

    /**
     * Returns an empty string for blank or invalid Base64 instead of throwing.
     */
    private static String decodeBase64OrEmpty(String value) {
        if (value == null || value.isBlank()) return "";
        try {
            return new String(Base64.getDecoder().decode(value), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException ignored) {
            return "";
        }
    }

    /**
     * Falls back when the index is past the end or the text is not a number.
     */
    private static double parseDouble(String[] parts, int idx, double fallback) {
        if (idx >= parts.length) return fallback;
        try {
            return Double.parseDouble(parts[idx]);
        } catch (NumberFormatException ignored) {
            return fallback;
        }
    }

    /**
     * Accepts only "true" or "false" in any letter case; any other text, including an empty
     * string, gives the fallback.
     */
    private static boolean parseBoolean(String[] parts, int idx, boolean fallback) {
        if (idx >= parts.length) return fallback;
        String value = parts[idx];
        if ("true".equalsIgnoreCase(value)) return true;
        if ("false".equalsIgnoreCase(value)) return false;
        return fallback;
    }

    private static long parseLong(String[] parts, int idx, long fallback) {
        if (idx >= parts.length) return fallback;
        try {
            return Long.parseLong(parts[idx]);
        } catch (NumberFormatException ignored) {
            return fallback;
        }
    }

    private static String parseString(String[] parts, int idx, String fallback) {
        return idx >= parts.length ? fallback : parts[idx];
    }

    /**
     * decodeEntry passes arguments by position, so the component order here must match its
     * constructor call.
     */
    public record PetListEntry(
        String name,
        String typeId,
        double distance,
        boolean tagged,
        int entityId,
        String petUuid,
        String status,
        double health,
        double maxHealth,
        boolean owned,
        long lastSeenEpochMs,
        String lastSeenDimension,
        long lastDeathEpochMs,
        String lastDeathDimension,
        double lastDeathX,
        double lastDeathY,
        double lastDeathZ,
        String savedNbt,
        boolean pinned
    ) {}
}
