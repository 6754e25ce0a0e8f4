/*
 * Opens the config screen through the Mod Menu factory, with a PetListScreen as its parent, and
 * checks its categories, the values it shows, and what Save & Quit writes to the config file.
 * entry finds an entry by its label across all categories, and saveAndQuit clicks the button and
 * parses the written JSON. The save tests fix the preset rules. A chosen preset overrides the
 * values it controls, changing a preset value alone makes the preset custom, and values outside
 * any preset keep the preset.
 */
package net.torrarel.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.file.Files;
import java.util.List;

import me.shedaniel.clothconfig2.api.ConfigBuilder;
import me.shedaniel.clothconfig2.api.ConfigCategory;
import me.shedaniel.clothconfig2.api.ConfigEntry;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.torrarel.TestGame;
import net.torrarel.config.TorraRelConfig;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class ConfigScreenTest {
    private Minecraft client;
    private ConfigBuilder.ConfigScreen screen;

    @BeforeEach
    void open() {
        client = TestGame.start();
        // Defaults are restored before the screen is built, so it shows the same values in every
        // test.
        TorraRelConfig.resetToDefaults();
        Screen parent = new PetListScreen();
        client.setScreen(parent);
        screen = (ConfigBuilder.ConfigScreen) new TorraRelModMenuIntegration().getModConfigScreenFactory().create(parent);
        client.setScreen(screen);
    }

    @SuppressWarnings("unchecked")
    private <T> ConfigEntry<T> entry(String name) {
        return (ConfigEntry<T>) screen.getCategories().stream().flatMap(c -> c.getEntries().stream())
            .filter(e -> e.getFieldName().getString().equals(name)).findFirst().orElseThrow();
    }

    /**
     * Save & Quit writes the file before the test reads it back.
     */
    private JsonObject saveAndQuit() throws IOException {
        TestGame.clickWidget(client, "Save & Quit");
        return JsonParser.parseString(Files.readString(FabricLoader.getInstance().getConfigDir().resolve("bell-of-companions.json"))).getAsJsonObject();
    }

    @Test
    void everyCategoryAndEntryShowsTheCurrentConfig() {
        assertEquals(List.of("General", "Recall", "Bell Block", "Teleport Effects", "Particles", "Sounds", "Tagger and Naming"),
            screen.getCategories().stream().map(c -> c.getTitle().getString()).toList());
        // Entry counts for each category, in the same order as the titles.
        assertEquals(List.of(8, 9, 4, 2, 2, 3, 3), screen.getCategories().stream().map(ConfigCategory::getEntries).map(List::size).toList());
        assertEquals("BALANCED", entry("Performance Preset").getValue().toString());
        assertEquals(256, entry("Recall Range (blocks)").getValue());
        assertEquals(3, entry("Particle Amount").getValue());
        assertEquals("minecraft:block.bell.use", entry("Bell Sound").getValue());
    }

    @Test
    void savingWritesTheFileAndAChosenPresetWins() throws IOException {
        ConfigEntry<Object> preset = entry("Performance Preset");
        // The first preset constant saves as "low", and its own values then override the edits,
        // turning max pets 5 into 10 and cooldown 500 into 60.
        preset.setValue(preset.getValue().getClass().getEnumConstants()[0]);
        entry("Max Pets Per Recall").setValue(5);
        entry("Recall Cooldown (seconds)").setValue(500);
        // The second recall order constant saves as "furthest".
        entry("Recall Order").setValue(entry("Recall Order").getValue().getClass().getEnumConstants()[1]);
        JsonObject saved = saveAndQuit();
        assertEquals("low", saved.get("performance_preset").getAsString());
        assertEquals(10, saved.get("max_pet_count_per_player").getAsInt());
        assertEquals(60, saved.get("recall_cooldown_seconds").getAsInt());
        assertEquals("furthest", saved.get("recall_sort_order").getAsString());
        // Closing returns to the parent screen.
        assertTrue(client.screen instanceof PetListScreen);
    }

    @Test
    void changingAPresetValueAloneMakesItCustom() throws IOException {
        entry("Max Pets Per Recall").setValue(5);
        // A range of 0 is written as -1.
        entry("Recall Range (blocks)").setValue(0);
        JsonObject saved = saveAndQuit();
        assertEquals("custom", saved.get("performance_preset").getAsString());
        assertEquals(5, saved.get("max_pet_count_per_player").getAsInt());
        assertEquals(-1, saved.get("max_recall_distance_blocks").getAsInt());
    }

    @Test
    void valuesNoPresetSetsKeepThePreset() throws IOException {
        entry("Recall Cooldown (seconds)").setValue(30);
        // The third particle type constant saves as minecraft:note.
        entry("Particle Type").setValue(entry("Particle Type").getValue().getClass().getEnumConstants()[2]);
        entry("Verbose Messages").setValue(true);
        JsonObject saved = saveAndQuit();
        assertEquals("balanced", saved.get("performance_preset").getAsString());
        assertEquals(30, saved.get("recall_cooldown_seconds").getAsInt());
        assertEquals("minecraft:note", saved.get("particle_type").getAsString());
        assertTrue(saved.get("verbose_messages").getAsBoolean());
    }
}
