/*
 * Round-trips each play payload through the codec registered for its direction and checks that the
 * decoded copy equals the one sent. It then checks that an oversized pet list is refused.
 * TestGame.start() runs before any registry lookup.
 */
package net.torrarel.net;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Collections;
import java.util.List;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.world.InteractionHand;
import net.torrarel.TestGame;
import net.torrarel.net.PetListResponsePayload.PetListEntry;
import org.junit.jupiter.api.Test;

class PayloadCodecTest {
    @Test
    void everyPayloadSurvivesItsCodec() {
        TestGame.start();
        // Edge values for the codec: a name with a semicolon and a non-ASCII character, an
        // infinite double, negative ints and doubles, non-zero longs and a quoted NBT-like string.
        PetListEntry dead = new PetListEntry("Rex; the \u2605", "minecraft:wolf", Double.POSITIVE_INFINITY, true, -1, "0-1", "dead",
            -1.0, -1.0, false, 12L, "minecraft:the_nether", 34L, "minecraft:overworld", 1.5, -2.0, 3.25, "{id: \"minecraft:wolf\", Tags: [\"pet\"]}", true);
        // The second entry holds empty strings and zeros, so both filled and blank fields are
        // covered.
        PetListEntry loaded = new PetListEntry("Ace", "minecraft:cat", 2.5, false, 7, "9-9", "loaded", 5.0, 10.0, true, 0L, "", 0L, "", 0, 0, 0, "", false);
        var response = new PetListResponsePayload(List.of(dead, loaded), -1);
        // transmit encodes with the registered codec and decodes again, so equality holds only if
        // every field survives.
        assertEquals(response, PayloadTypeRegistry.clientboundPlay().transmit(response));

        var open = new OpenNameScreenPayload(42, InteractionHand.OFF_HAND);
        assertEquals(open, PayloadTypeRegistry.clientboundPlay().transmit(open));
        var named = new TagAndNamePayload(300, "Bj\u00f6rk", InteractionHand.MAIN_HAND);
        assertEquals(named, PayloadTypeRegistry.serverboundPlay().transmit(named));
        assertEquals(new PetListRequestPayload(), PayloadTypeRegistry.serverboundPlay().transmit(new PetListRequestPayload()));

        // Per this assertion, encoding 2049 copies of one entry must throw
        // IllegalArgumentException.
        var tooMany = new PetListResponsePayload(Collections.nCopies(2049, loaded), 5);
        assertThrows(IllegalArgumentException.class, () -> PayloadTypeRegistry.clientboundPlay().transmit(tooMany));
    }
}
