/*
 * Checks how TorraRelConfig reads, repairs and rewrites bell-of-companions.json. loadFrom
 * overwrites the one shared file with raw JSON, calls load, and returns the instance from get.
 * Every case therefore writes the file before it loads. load also writes the file back, which is
 * why the tests read it afterwards. The cases cover default creation, broken or blank files,
 * clamping and cleaning of values, alternate and legacy keys, migrations keyed on config_version,
 * and performance presets.
 */
package net.torrarel.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class TorraRelConfigTest {
    private static Path file;

    /**
     * The game is started once for the whole class, and only after that is the config directory
     * resolved to find the file's path.
     */
    @BeforeAll
    static void startGame() {
        Minecraft.start(FabricLoader.getInstance().getGameDir(), "config-test", "ConfigTester");
        file = FabricLoader.getInstance().getConfigDir().resolve("bell-of-companions.json");
    }

    private static TorraRelConfig loadFrom(String json) throws IOException {
        Files.writeString(file, json);
        TorraRelConfig.load();
        return TorraRelConfig.get();
    }

    @Test
    void missingFileIsCreatedWithDefaultsAndMalformedFileGivesDefaults() throws IOException {
        // With no file present, load writes a new one holding version 8, tag name "pet" and the
        // "balanced" preset.
        Files.deleteIfExists(file);
        TorraRelConfig.load();
        JsonObject written = JsonParser.parseString(Files.readString(file)).getAsJsonObject();
        assertEquals(8, written.get("config_version").getAsInt());
        assertEquals("pet", written.get("tag_name").getAsString());
        assertEquals("balanced", written.get("performance_preset").getAsString());

        // Truncated JSON gives full defaults, and "buddy" is not kept from the part that did
        // parse. The file is then rewritten as valid JSON. A file with only whitespace also gives
        // the defaults.
        TorraRelConfig broken = loadFrom("{ \"tag_name\": \"buddy\", ");
        assertEquals("pet", broken.tagName);
        assertEquals(256, broken.maxRecallDistanceBlocks);
        assertTrue(JsonParser.parseString(Files.readString(file)).isJsonObject());

        assertEquals("pet", loadFrom("   ").tagName);
    }

    @Test
    void valuesAreClampedAndCleanedAndWrittenBack() throws IOException {
        // The preset is set to "custom" so that no preset replaces the test values.
        TorraRelConfig c = loadFrom("""
            {"performance_preset": "custom", "max_pet_count_per_player": 500, "max_recall_distance_blocks": 0,
             "block_recall_range": -20, "range_ring_density": 10, "auto_recall_cooldown_seconds": 0,
             "auto_recall_bell_search_radius": 1000, "max_registry_entries": 3, "tag_name": "  my pet ",
             "tagger_entity_denylist": [], "tagger_entity_allowlist": [" Wolf ", "minecraft:wolf", ""],
             "particle_type": "Flame", "recall_method": "teleport", "recall_sort_order": "TYPE",
             "bell_sound_event": "  ", "block_settings_mode": "weird", "auto_recall_target_mode": " Nearest_Bell "}
            """);
        // Numbers outside their range are pulled back to a bound. For example, 500 pets becomes
        // 50, a negative block range becomes 1, density 10 becomes 2.5 and a search radius of 1000
        // becomes 128. A recall distance of 0 becomes -1, the value the "high" preset uses for
        // "any distance".
        assertEquals(50, c.maxPetCountPerPlayer);
        assertEquals(-1, c.maxRecallDistanceBlocks);
        assertEquals(1, c.blockRecallRange);
        assertEquals(2.5, c.rangeRingDensity);
        assertEquals(1, c.autoRecallCooldownSeconds);
        assertEquals(128, c.autoRecallBellSearchRadius);
        assertEquals(100, c.maxRegistryEntries);
        // Strings are cleaned. The tag name is trimmed and its inner space becomes "_". An empty
        // denylist falls back to zombie and creeper. Allowlist entries are trimmed, lowercased and
        // given the "minecraft:" namespace, then duplicates and blanks are dropped. Unrecognised
        // modes such as "weird" fall back to a default, and a blank sound goes back to the vanilla
        // bell sound.
        assertEquals("my_pet", c.tagName);
        assertEquals(List.of("minecraft:zombie", "minecraft:creeper"), c.taggerEntityDenylist);
        assertEquals(List.of("minecraft:wolf"), c.taggerEntityAllowlist);
        assertEquals("minecraft:flame", c.particleType);
        assertEquals("direct", c.recallMethod);
        assertEquals("type", c.recallSortOrder);
        assertEquals("minecraft:block.bell.use", c.bellSoundEvent);
        assertEquals("tool", c.blockSettingsMode);
        assertEquals("nearest_bell", c.autoRecallTargetMode);
        assertTrue(Files.readString(file).contains("\"tag_name\": \"my_pet\""));
    }

    @Test
    void alternateAndLegacyKeysAreReadAndOnlyPrimaryKeysWritten() throws IOException {
        TorraRelConfig c = loadFrom("""
            {"config_version": 8, "performance_preset": "custom", "range": 64, "tagName": "buddy", "promptForName": false,
             "pet_list_verbose_messages": true, "cooldownTicks": 130,
             "taggerDurabilityEnabled": true, "spawnParticles": false, "particle_type": "minecraft:happy_villager"}
            """);
        // Older and alternate key names are read. "range" becomes the recall distance.
        // cooldownTicks 130 is 6.5 seconds and is stored as 7. taggerDurabilityEnabled true
        // becomes infiniteDurability false, and spawnParticles false becomes particle type "none".
        assertEquals(64, c.maxRecallDistanceBlocks);
        assertEquals("buddy", c.tagName);
        assertFalse(c.quickNameEnabled);
        assertTrue(c.verboseMessages);
        assertEquals(7, c.recallCooldownSeconds);
        assertFalse(c.infiniteDurability);
        assertEquals("none", c.particleType);
        String written = Files.readString(file);
        assertTrue(written.contains("\"max_recall_distance_blocks\": 64"));
        assertFalse(written.contains("\"range\""));
        assertFalse(written.contains("tagName"));
        assertFalse(written.contains("cooldownTicks") || written.contains("taggerDurabilityEnabled") || written.contains("spawnParticles"));
        // A legacy value is folded in once: a later hand edit of the current key stands.
        assertTrue(loadFrom(written.replace("\"infinite_durability\": false", "\"infinite_durability\": true")).infiniteDurability);
    }

    @Test
    void migrationsFollowTheFileVersion() throws IOException {
        // A version 1 file maps "happy_villager" to "minecraft:heart". A version 2 file has its
        // "custom" block settings mode reset to "tool" and is raised to version 8. From version 3
        // on, "custom" is kept.
        assertEquals("minecraft:heart", loadFrom("{\"config_version\": 1, \"particle_type\": \"happy_villager\"}").particleType);
        TorraRelConfig v2 = loadFrom("""
            {"config_version": 2, "block_settings_mode": "custom", "block_recall_range": 96, "block_recall_cooldown_seconds": 10}
            """);
        assertEquals("tool", v2.blockSettingsMode);
        assertEquals(8, v2.configVersion);
        assertEquals("custom", loadFrom("{\"config_version\": 3, \"block_settings_mode\": \"custom\"}").blockSettingsMode);
        // The "none" particle type is migrated to heart in a version 7 file but left alone in a
        // version 8 file, so the migration depends on the version written in the file.
        assertEquals("minecraft:heart", loadFrom("{\"config_version\": 7, \"particle_type\": \"none\"}").particleType);
        assertEquals("none", loadFrom("{\"config_version\": 8, \"particle_type\": \"none\"}").particleType);
    }

    @Test
    void presetsSetTheirValuesAndAreDetectedWhenMissing() throws IOException {
        // Preset names are normalised, so "Low-End" becomes "low". The preset then sets its own
        // values: 10 pets, nearby-only list, 96 blocks and a particle multiplier of 0.5.
        TorraRelConfig low = loadFrom("{\"performance_preset\": \"Low-End\"}");
        assertEquals("low", low.performancePreset);
        assertEquals(10, low.maxPetCountPerPlayer);
        assertTrue(low.petListNearbyOnly);
        assertEquals(96, low.maxRecallDistanceBlocks);
        assertEquals(0.5, low.particleCountMultiplier);

        // A named preset wins over an explicit value, so max_pet_count_per_player 3 is replaced by
        // 30 under "high".
        TorraRelConfig high = loadFrom("{\"performance_preset\": \"high_quality\", \"max_pet_count_per_player\": 3}");
        assertEquals("high", high.performancePreset);
        assertEquals(30, high.maxPetCountPerPlayer);
        assertEquals(-1, high.maxRecallDistanceBlocks);

        // An unknown preset name whose values match the low preset exactly is detected as "low".
        // An empty preset name with a value that fits no preset becomes "custom" and keeps that
        // value.
        assertEquals("low", loadFrom("{\"performance_preset\": \"turbo\", \"max_pet_count_per_player\": 10, "
            + "\"pet_list_nearby_only\": true, \"max_recall_distance_blocks\": 96}").performancePreset);
        TorraRelConfig custom = loadFrom("{\"performance_preset\": \"\", \"max_recall_distance_blocks\": 200}");
        assertEquals("custom", custom.performancePreset);
        assertEquals(200, custom.maxRecallDistanceBlocks);
    }
}
