// Stand-in for Fabric Loader: reads fabric.mod.json from the classpath, then creates and calls the entrypoints.
package net.fabricmc.loader.api;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;

import org.ladysnake.cca.api.v3.entity.EntityComponentFactoryRegistry;
import org.ladysnake.cca.api.v3.entity.EntityComponentInitializer;

public final class FabricLoader {
    private static final FabricLoader INSTANCE = new FabricLoader();

    private Path gameDir = Path.of(System.getProperty("fabric.gameDir", "run"));
    private final List<JsonObject> mods = new ArrayList<>();
    private final Map<String, List<Object>> entrypoints = new HashMap<>();
    private boolean launched;

    public static FabricLoader getInstance() { return INSTANCE; }

    public Path getGameDir() { return gameDir; }

    public Path getConfigDir() { return gameDir.resolve("config"); }

    public List<String> getModIds() { return mods.stream().map(m -> m.get("id").getAsString()).toList(); }

    /** The values a mod lists under custom."cardinal-components" in its fabric.mod.json. */
    public List<String> getDeclaredComponents() {
        List<String> out = new ArrayList<>();
        for (JsonObject mod : mods) {
            JsonObject custom = mod.getAsJsonObject("custom");
            if (custom != null && custom.has("cardinal-components")) custom.getAsJsonArray("cardinal-components").forEach(e -> out.add(e.getAsString()));
        }
        return out;
    }

    public <T> List<T> getEntrypoints(String key, Class<T> type) {
        return entrypoints.getOrDefault(key, List.of()).stream().map(type::cast).toList();
    }

    /** Loads every mod on the classpath once per game: entrypoints are made, then called. */
    public synchronized void launch(Path gameDir) {
        if (launched) return;
        launched = true;
        this.gameDir = gameDir;
        try {
            // Only fabric.mod.json files on the classpath are read here; Fabric Loader also loads
            // mod jars from the game's mods folder.
            for (URL url : Collections.list(FabricLoader.class.getClassLoader().getResources("fabric.mod.json"))) {
                try (InputStream in = url.openStream()) {
                    JsonObject mod = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
                    mods.add(mod);
                    JsonObject points = mod.getAsJsonObject("entrypoints");
                    if (points == null) continue;
                    for (Map.Entry<String, JsonElement> entry : points.entrySet()) {
                        for (JsonElement className : entry.getValue().getAsJsonArray()) {
                            // Each entry must be a plain class name with a no-argument constructor
                            // here; Fabric Loader also accepts objects naming an adapter and
                            // value, and method or field references.
                            Object instance = Class.forName(className.getAsString()).getDeclaredConstructor().newInstance();
                            entrypoints.computeIfAbsent(entry.getKey(), k -> new ArrayList<>()).add(instance);
                        }
                    }
                }
            }
        } catch (IOException | ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot load mods", e);
        }
        getEntrypoints("cardinal-components", EntityComponentInitializer.class)
            .forEach(i -> i.registerEntityComponentFactories(new EntityComponentFactoryRegistry()));
        getEntrypoints("main", ModInitializer.class).forEach(ModInitializer::onInitialize);
        getEntrypoints("client", ClientModInitializer.class).forEach(ClientModInitializer::onInitializeClient);
    }
}
