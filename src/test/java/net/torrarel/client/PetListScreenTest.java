/*
 * Drives the client pet list screen end to end and checks the text it shows. openList presses B,
 * lets two client ticks pass, insists the open screen is a PetListScreen and returns every shown
 * string. Each later check is made against that list of strings. The tests cover which pets are
 * listed and how they are grouped, the nearby-only setting, search, sort and the timed refresh.
 * The last test feeds entries straight into updateEntries to pin down ordering, distance caps,
 * health text and age formatting without a server round trip.
 */
package net.torrarel.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.animal.fox.Fox;
import net.minecraft.world.level.Level;
import net.torrarel.GameTest;
import net.torrarel.TestGame;
import net.torrarel.registry.PetRegistry;
import net.torrarel.net.PetListResponsePayload.PetListEntry;
import org.junit.jupiter.api.Test;

class PetListScreenTest extends GameTest {
    /**
     * The two ticks are the only wait between the key press and the screen check, so the list must
     * be open and filled by then.
     */
    private List<String> openList() {
        KeyMapping.click(InputConstants.KEY_B);
        TestGame.tick(client, 2);
        assertInstanceOf(PetListScreen.class, client.screen);
        return TestGame.shownTexts(client);
    }

    @Test
    void pressingBShowsEveryKindOfPetTheServerKnows() {
        // Five pets of different states: Rex is loaded at 3 blocks with 10 health, the unnamed
        // wolf is untagged, Ghost is killed, Away is removed from the world, and the trusted fox
        // is tagged and then moved to the nether. The expected text reports Rex as "HP 10.0/40.0",
        // Away as "Unloaded", Ghost as "Dead" with a position, and Traveller as being "in the
        // nether".
        TestGame.taggedWolf(player, "Rex", 3).setHealth(10.0F);
        TestGame.tamedWolf(player, 5, 0);
        TestGame.taggedWolf(player, "Ghost", 8).hurt(1000);
        TestGame.taggedWolf(player, "Away", 9).discard();
        Fox traveller = TestGame.spawn(EntityType.FOX, player, 10, 0);
        traveller.addTrustedUuid(player.getUUID());
        traveller.setCustomName(Component.literal("Traveller"));
        TestGame.useTagger(player, traveller);
        traveller.teleportTo(player.getServer().getLevel(Level.NETHER), 0, 70, 0, java.util.Set.of(), 0, 0, false);

        List<String> shown = openList();
        // Four tagged pets (Rex, Ghost, Away, Traveller) plus the one untagged wolf make "5 of 5".
        // The untagged wolf has no custom name and is listed by its type name, "Wolf".
        assertTrue(shown.contains("Showing 5 of 5 pets"), shown.toString());
        assertTrue(shown.containsAll(List.of("Tagged (4)", "Untagged (1)", "Rex", "Away", "Traveller", "Ghost", "Wolf")), shown.toString());
        assertTrue(shown.contains("Loaded | HP 10.0/40.0 | Seen 0s ago in overworld"), shown.toString());
        assertTrue(shown.contains("Unloaded | HP --/-- | Seen 0s ago in overworld"), shown.toString());
        assertTrue(shown.contains("Dead 0s ago in overworld @ 9 64 1"), shown.toString());
        assertTrue(shown.contains("Loaded | HP 10.0/10.0 | Seen 0s ago in the nether"), shown.toString());
        // Rex at 3 blocks shows "3.0 blocks", and the fox in another dimension shows "other
        // dimension" instead of a distance.
        assertTrue(shown.containsAll(List.of("3.0 blocks", "other dimension")), shown.toString());
        assertTrue(shown.indexOf("Rex") < shown.indexOf("Ghost") && shown.indexOf("Away") < shown.indexOf("Traveller"), shown.toString());
    }

    @Test
    void nearbyOnlyLeavesFarUntaggedPetsOutAndTaggedPetsAreBackfilled() {
        // The preset is set to "custom" first so that the nearby-only flag and the 16-block limit
        // set by hand are the values in effect.
        config.performancePreset = "custom";
        config.petListNearbyOnly = true;
        config.maxRecallDistanceBlocks = 16;
        // Close, at 5 blocks, is inside the 16-block limit and Distant, at 30, is outside it.
        // oldTag carries only a plain entity tag "pet" and was never used with the tagger.
        TestGame.tamedWolf(player, 5, 0).setCustomName(Component.literal("Close"));
        TestGame.tamedWolf(player, 30, 0).setCustomName(Component.literal("Distant"));
        TamableAnimal oldTag = TestGame.tamedWolf(player, 40, 0);
        oldTag.addTag("pet");

        List<String> shown = openList();
        // oldTag is 40 blocks away but still fills the one tagged slot, because the distance
        // filter drops only untagged pets. Opening the list also marks its registry record as
        // tagged.
        assertTrue(shown.containsAll(List.of("Tagged (1)", "Untagged (1)", "Close")), shown.toString());
        assertFalse(shown.contains("Distant"), shown.toString());
        assertTrue(PetRegistry.get(player.getServer()).getRecord(oldTag.getUUID()).tagged);
    }

    @Test
    void searchSortAndPeriodicRefresh() {
        // Rex is at 30 blocks and Ace is at 3. The sort button starts at "Sort: nearest", and one
        // click moves it to furthest, so Rex is listed above Ace.
        TestGame.taggedWolf(player, "Rex", 30);
        TestGame.taggedWolf(player, "Ace", 3);
        openList();
        TestGame.clickWidget(client, "Sort: nearest");
        List<String> shown = TestGame.shownTexts(client);
        assertTrue(shown.contains("[Sort: furthest]") && shown.indexOf("Rex") < shown.indexOf("Ace"), shown.toString());

        ((net.minecraft.client.gui.components.EditBox) client.screen.children().get(0)).setValue("ac");
        assertTrue(TestGame.shownTexts(client).contains("Showing 1 of 2 pets"));
        ((net.minecraft.client.gui.components.EditBox) client.screen.children().get(0)).setValue("WOLF");
        assertTrue(TestGame.shownTexts(client).contains("Showing 2 of 2 pets"));

        // A pet tagged while the screen is open shows up within 31 client ticks with no further
        // key press, so the list refreshes itself on a timer.
        TestGame.taggedWolf(player, "Newcomer", 4);
        TestGame.tick(client, 31);
        assertTrue(TestGame.shownTexts(client).contains("Showing 3 of 3 pets"));
    }

    @Test
    void screenRulesForPinsDistancesHealthAndAge() {
        openList();
        PetListScreen screen = (PetListScreen) client.screen;
        long now = System.currentTimeMillis();
        // Exact distance is turned off and 256 is passed as the limit. Zed at 900 blocks then
        // shows "256+ blocks", while Bo at 12 blocks still shows "12.0 blocks".
        config.petListShowExactDistance = false;
        screen.updateEntries(List.of(
            entry("Zed", 900, "loaded", 30, 40, false, now - 50 * 3_600_000L),
            entry("Bo", 12, "loaded", 10, 40, false, now - 90_000L),
            entry("Pinned", 50, "unloaded", -1, -1, true, now - 7_200_000L),
            entry("Cub", 5, "missing", 2, 0, false, 0)), 256);
        List<String> shown = TestGame.shownTexts(client);
        // The pinned entry goes first and gets a star, even though it is 50 blocks away. The rest
        // follow nearest first: Cub at 5, Bo at 12, Zed at 900.
        assertEquals(List.of("\u2605 Pinned", "Cub", "Bo", "Zed"),
            shown.stream().filter(t -> List.of("\u2605 Pinned", "Cub", "Bo", "Zed").contains(t)).toList());
        // Ages are cut down to their largest whole unit: 50 hours shows as "2d", 90 000 ms as "1m"
        // and 7 200 000 ms as "2h". A last-seen time of 0 shows as "unknown". "missing" and
        // "unloaded" hide health as "--/--", even when a value such as Cub's 2 was sent.
        assertTrue(shown.containsAll(List.of("256+ blocks", "12.0 blocks", "Loaded | HP 30.0/40.0 | Seen 2d ago in overworld",
            "Loaded | HP 10.0/40.0 | Seen 1m ago in overworld", "Unloaded | HP --/-- | Seen 2h ago in overworld",
            "Missing | HP --/-- | Seen unknown")), shown.toString());
        // The colour check targets Bo's status line, which shows 10 of 40 health, a quarter of its
        // maximum.
        var line = TestGame.shown(client).texts.stream().filter(t -> t.text().startsWith("Loaded | HP 10.0")).findFirst().orElseThrow();
        assertEquals(0xFFFF6666, line.color());
    }

    /**
     * Only the name, distance, status, health, maximum health, pin flag and last-seen time vary.
     * Every entry is otherwise a wolf in the overworld with a new random UUID.
     */
    private static PetListEntry entry(String name, double distance, String status, double health, double max, boolean pinned, long seen) {
        return new PetListEntry(name, "minecraft:wolf", distance, true, -1, java.util.UUID.randomUUID().toString(), status, health, max,
            true, seen, "minecraft:overworld", 0L, "", 0, 0, 0, "", pinned);
    }
}
