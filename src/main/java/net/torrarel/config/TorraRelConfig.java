/*
 * Loads, cleans up, migrates and saves the mod's settings as one shared instance backed by a
 * pretty-printed JSON file in the Fabric config directory. load reads the file with Gson, or
 * starts from defaults when it is absent or unreadable, and save writes the current state back.
 * Every path through get, load, save and the reset methods runs normalize first, which clamps
 * numbers, canonicalises strings and ids, migrates older files, and then lets a non-custom
 * performance preset overwrite the values it manages. Callers may change public fields directly,
 * but the next get or save normalizes them again.
 */
package net.torrarel.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.SerializedName;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import net.fabricmc.loader.api.FabricLoader;
import net.torrarel.TorraRel;

/**
 * Public fields are the live settings and the JSON schema. The key in each SerializedName is the
 * one written; the alternate names are only accepted when reading older files.
 */
public class TorraRelConfig {
    /**
     * Loaded files with a lower config_version go through the one-time steps in applyMigrations
     * and applyLegacy, and normalize then stamps this value. Raising it is how a new migration
     * step can be gated.
     */
    private static final int CURRENT_CONFIG_VERSION = 8;

    /**
     * Used both as the denylist's initial value and as the fallback when a configured denylist is
     * null or normalizes to nothing.
     */
    private static final List<String> DEFAULT_TAGGER_DENYLIST = List.of(
            "minecraft:zombie",
            "minecraft:creeper"
    );

    /**
     * No serializeNulls option is set, so null fields, such as the cleared legacy ones, are left
     * out of the written file.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final String FILE_NAME = "bell-of-companions.json";
    private static final String PERFORMANCE_PRESET_LOW = "low";
    private static final String PERFORMANCE_PRESET_BALANCED = "balanced";
    private static final String PERFORMANCE_PRESET_HIGH = "high";
    private static final String PERFORMANCE_PRESET_CUSTOM = "custom";
    private static final String LEGACY_PERFORMANCE_PRESET_LOW_END = "low_end";
    private static final String LEGACY_PERFORMANCE_PRESET_HIGH_QUALITY = "high_quality";

    /**
     * Set only by load and the reset methods. Reads go through get, which fills it on first use.
     */
    private static TorraRelConfig instance;

    /**
     * Gson keeps the field's initial value when a key is missing, so a file without config_version
     * reads as the current version and skips the version-gated steps.
     */
    @SerializedName("config_version")
    public int configVersion = CURRENT_CONFIG_VERSION;

    @SerializedName(value = "max_recall_distance_blocks", alternate = "range")
    public int maxRecallDistanceBlocks = 256;

    @SerializedName(value = "tag_name", alternate = "tagName")
    public String tagName = "pet";

    @SerializedName(value = "strict_tameables", alternate = "strictTameableOnly")
    public boolean strictTameableOnly = true;

    @SerializedName("allow_non_tameable_tagging")
    public boolean allowNonTameableTagging = false;

    @SerializedName("tagger_entity_allowlist")
    public List<String> taggerEntityAllowlist = new ArrayList<>();

    @SerializedName("tagger_entity_denylist")
    public List<String> taggerEntityDenylist = new ArrayList<>(DEFAULT_TAGGER_DENYLIST);

    @SerializedName("max_pet_count_per_player")
    public int maxPetCountPerPlayer = 20;

    @SerializedName("show_tame_reminder")
    public boolean showTameReminder = true;

    @SerializedName("protect_villagers_from_recall")
    public boolean protectVillagersFromRecall = true;

    @SerializedName(value = "show_range_ring_when_holding_bell", alternate = "showRangeRing")
    public boolean showRangeRingWhenHoldingBell = true;

    @SerializedName("pet_list_nearby_only")
    public boolean petListNearbyOnly = false;

    @SerializedName("pet_list_show_exact_distance")
    public boolean petListShowExactDistance = true;

    @SerializedName(value = "verbose_messages", alternate = "pet_list_verbose_messages")
    public boolean verboseMessages = false;

    /**
     * In low, balanced or high, normalize overwrites the pet cap, nearby-only list, recall
     * distance and the three particle intensities. Those six fields only keep hand-edited values
     * under custom.
     */
    @SerializedName("performance_preset")
    public String performancePreset = PERFORMANCE_PRESET_BALANCED;

    @SerializedName(value = "range_ring_density", alternate = "ringPointsPerBlock")
    public double rangeRingDensity = 1.0;

    @SerializedName("range_ring_color_red")
    public double rangeRingColorRed = 0.95;

    @SerializedName("range_ring_color_green")
    public double rangeRingColorGreen = 0.95;

    @SerializedName("range_ring_color_blue")
    public double rangeRingColorBlue = 0.95;

    @SerializedName("range_ring_opacity")
    public double rangeRingOpacity = 0.85;

    @SerializedName("range_ring_thickness")
    public double rangeRingThickness = 1.0;

    @SerializedName("particle_type")
    public String particleType = "minecraft:heart";

    @SerializedName("particle_count_multiplier")
    public double particleCountMultiplier = 1.0;

    @SerializedName("particle_speed")
    public double particleSpeed = 0.12;

    @SerializedName(value = "bell_sound_event", alternate = "bellSoundId")
    public String bellSoundEvent = "minecraft:block.bell.use";

    @SerializedName(value = "play_bell_sound", alternate = "playSound")
    public boolean playBellSound = true;

    @SerializedName("play_recall_sound_for_each_pet")
    public boolean playRecallSoundForEachPet = false;

    @SerializedName("recall_sound_volume")
    public double recallSoundVolume = 1.0;

    @SerializedName(value = "quick_name_enabled", alternate = "promptForName")
    public boolean quickNameEnabled = true;

    @SerializedName(value = "require_name_tag_for_quick_name", alternate = "requireNameTagForPrompt")
    public boolean requireNameTagForQuickName = false;

    @SerializedName("infinite_durability")
    public boolean infiniteDurability = true;

    @SerializedName("durability_per_use")
    public int durabilityPerUse = 1;

    @SerializedName("recall_method")
    public String recallMethod = "direct";

    @SerializedName("recall_sort_order")
    public String recallSortOrder = "nearest";

    @SerializedName("recall_animation_type")
    public String recallAnimationType = "none";

    @SerializedName("teleport_particle_intensity")
    public double teleportParticleIntensity = 1.0;

    @SerializedName("recall_cooldown_seconds")
    public int recallCooldownSeconds = 6;

    @SerializedName("block_recall_range")
    public int blockRecallRange = 96;

    @SerializedName("block_recall_cooldown_seconds")
    public int blockRecallCooldownSeconds = 10;

    @SerializedName("block_particle_intensity")
    public double blockParticleIntensity = 1.5;

    @SerializedName("block_settings_mode")
    public String blockSettingsMode = "tool";

    @SerializedName("enable_reflection_tameable_checks")
    public boolean enableReflectionTameableChecks = true;

    @SerializedName("max_registry_entries")
    public int maxRegistryEntries = 5_000;

    @SerializedName("pet_list_confirm_destructive_actions")
    public boolean petListConfirmDestructiveActions = true;

    @SerializedName("allow_cross_dimension_teleport")
    public boolean allowCrossDimensionTeleport = true;

    @SerializedName("revive_respawn_entity")
    public boolean reviveRespawnEntity = true;

    @SerializedName("auto_recall_low_health_enabled")
    public boolean autoRecallLowHealthEnabled = false;

    @SerializedName("auto_recall_low_health_threshold_percent")
    public double autoRecallLowHealthThresholdPercent = 25.0;

    @SerializedName("auto_recall_target_mode")
    public String autoRecallTargetMode = "player";

    @SerializedName("auto_recall_cooldown_seconds")
    public int autoRecallCooldownSeconds = 15;

    @SerializedName("auto_recall_bell_search_radius")
    public int autoRecallBellSearchRadius = 24;

    @SerializedName("auto_recall_warning_effects")
    public boolean autoRecallWarningEffects = true;

    /**
     * These three fields exist only to read keys from older files. applyLegacy folds them into the
     * current fields once and then clears them.
     */
    @SerializedName("spawnParticles")
    private Boolean legacySpawnParticles;

    @SerializedName("taggerDurabilityEnabled")
    private Boolean legacyTaggerDurabilityEnabled;

    @SerializedName("cooldownTicks")
    private Integer legacyCooldownTicks;

    /**
     * Runs normalize on every call, so a field that a caller set out of range is clamped again
     * here. Later calls don't migrate again because configVersion is already current and the
     * legacy fields are null.
     */
    public static TorraRelConfig get() {
        if (instance == null) {
            synchronized (TorraRelConfig.class) {
                if (instance == null) {
                    load();
                }
            }
        }
        normalize(instance);
        return instance;
    }

    /**
     * Each of the three outcomes (missing file, parsed file, failed read or parse) ends with a
     * normalized instance written straight back. The file on disk always holds the cleaned,
     * current-version form.
     */
    public static void load() {
        Path path = FabricLoader.getInstance().getConfigDir().resolve(FILE_NAME);

        if (!Files.exists(path)) {
            instance = new TorraRelConfig();
            normalize(instance);
            save();
            return;
        }

        try {
            String json = Files.readString(path, StandardCharsets.UTF_8);
            // Gson returns null for empty or whitespace-only input, so an empty file falls back to
            // a fresh default instance rather than leaving instance null.
            instance = Objects.requireNonNullElseGet(GSON.fromJson(json, TorraRelConfig.class), TorraRelConfig::new);
            normalize(instance);
            save();
        } catch (IOException | JsonSyntaxException ex) {
            // A malformed file is replaced by defaults, and the save below overwrites it on disk.
            TorraRel.LOGGER.warn("Failed to load config, using defaults.", ex);
            instance = new TorraRelConfig();
            normalize(instance);
            save();
        }
    }

    /**
     * Goes through get, so calling this before anything has loaded first triggers load, which
     * saves once itself.
     */
    public static void save() {
        Path path = FabricLoader.getInstance().getConfigDir().resolve(FILE_NAME);
        TorraRelConfig current = get();
        normalize(current);

        try {
            // Creates the config directory if needed. A write failure is only logged and the
            // in-memory settings stay in use.
            Files.createDirectories(path.getParent());
            String json = GSON.toJson(current);
            Files.writeString(path, json, StandardCharsets.UTF_8);
        } catch (IOException ex) {
            TorraRel.LOGGER.warn("Failed to save config.", ex);
        }
    }

    /**
     * The fresh instance keeps the default balanced preset, so normalize applies balanced values
     * to the managed fields before saving.
     */
    public static void resetToDefaults() {
        instance = new TorraRelConfig();
        normalize(instance);
        save();
        TorraRel.LOGGER.info("Config reset to defaults.");
    }

    /**
     * Pins the preset explicitly before normalizing, so the balanced block in
     * applyManagedPerformancePreset decides the managed fields.
     */
    public static void resetToDefaultsWithBalancedPreset() {
        instance = new TorraRelConfig();
        instance.performancePreset = PERFORMANCE_PRESET_BALANCED;
        normalize(instance);
        save();
        TorraRel.LOGGER.info("Config reset to defaults with BALANCED preset.");
    }

    /**
     * Blank input or null gives "pet", and inner spaces become underscores. Example: "  my pet "
     * is trimmed to "my pet" and becomes "my_pet".
     */
    public static String normalizeTagName(String value) {
        if (value == null) {
            return "pet";
        }
        String trimmed = value.trim().replace(' ', '_');
        return trimmed.isEmpty() ? "pet" : trimmed;
    }

    /**
     * Can run many times on the same object. Values are clamped and canonicalised first, then
     * migrations and legacy keys are applied, and the preset is resolved last so it sees the
     * cleaned values and has the final say over the fields it manages.
     */
    private static void normalize(TorraRelConfig config) {
        // Captured before applyMigrations overwrites configVersion, so applyLegacy still sees the
        // version the file was written with.
        int loadedVersion = config.configVersion;

        // Handle special values (-1 means unlimited)
        if (config.maxRecallDistanceBlocks == 0) {
            config.maxRecallDistanceBlocks = -1; // 0 also means unlimited
        }
        // Any other value below 1 is raised to 1. Example: -5 becomes 1, while 0 became -1 just
        // above and stays unlimited.
        if (config.maxRecallDistanceBlocks != -1) {
            config.maxRecallDistanceBlocks = Math.max(1, config.maxRecallDistanceBlocks);
        }

        if (config.blockRecallRange == 0) {
            config.blockRecallRange = -1; // 0 also means unlimited
        }
        if (config.blockRecallRange != -1) {
            config.blockRecallRange = Math.max(1, config.blockRecallRange);
        }

        // Both bounds apply: 75 becomes 50 and 0 becomes 1.
        config.maxPetCountPerPlayer = Math.max(1, Math.min(50, config.maxPetCountPerPlayer));
        config.recallCooldownSeconds = Math.max(0, config.recallCooldownSeconds);
        config.blockRecallCooldownSeconds = Math.max(0, config.blockRecallCooldownSeconds);
        config.durabilityPerUse = Math.max(1, config.durabilityPerUse);

        // clamp applies the upper bound, then the lower bound. Example: clamp(3.0, 0.3, 2.5) gives
        // min(2.5, 3.0) = 2.5, then max(0.3, 2.5) = 2.5.
        config.rangeRingDensity = clamp(config.rangeRingDensity, 0.3, 2.5);
        config.rangeRingColorRed = clamp(config.rangeRingColorRed, 0.0, 1.0);
        config.rangeRingColorGreen = clamp(config.rangeRingColorGreen, 0.0, 1.0);
        config.rangeRingColorBlue = clamp(config.rangeRingColorBlue, 0.0, 1.0);
        config.rangeRingOpacity = clamp(config.rangeRingOpacity, 0.1, 1.0);
        config.rangeRingThickness = clamp(config.rangeRingThickness, 0.6, 2.0);
        config.particleCountMultiplier = clamp(config.particleCountMultiplier, 0.25, 2.0);
        config.particleSpeed = clamp(config.particleSpeed, 0.0, 2.0);
        config.recallSoundVolume = clamp(config.recallSoundVolume, 0.0, 2.0);
        config.teleportParticleIntensity = clamp(config.teleportParticleIntensity, 0.5, 2.0);
        config.blockParticleIntensity = clamp(config.blockParticleIntensity, 0.25, 3.0);
        config.autoRecallLowHealthThresholdPercent = clamp(config.autoRecallLowHealthThresholdPercent, 1.0, 95.0);
        config.autoRecallCooldownSeconds = Math.max(1, Math.min(300, config.autoRecallCooldownSeconds));
        config.autoRecallBellSearchRadius = Math.max(4, Math.min(128, config.autoRecallBellSearchRadius));

        config.tagName = normalizeTagName(config.tagName);
        config.taggerEntityAllowlist = normalizeEntityIdList(config.taggerEntityAllowlist, List.of());
        // An empty or null denylist falls back to the two default entries. The allowlist's
        // fallback is empty, so it can stay empty.
        config.taggerEntityDenylist = normalizeEntityIdList(config.taggerEntityDenylist, DEFAULT_TAGGER_DENYLIST);
        config.maxRegistryEntries = Math.max(100, Math.min(100_000, config.maxRegistryEntries));
        config.bellSoundEvent = normalizeSoundId(config.bellSoundEvent);
        config.particleType = normalizeParticleType(config.particleType);
        config.recallMethod = normalizeRecallMethod(config.recallMethod);
        config.recallSortOrder = normalizeRecallSortOrder(config.recallSortOrder);
        config.recallAnimationType = normalizeRecallAnimationType(config.recallAnimationType);
        config.autoRecallTargetMode = normalizeAutoRecallTargetMode(config.autoRecallTargetMode);
        config.blockSettingsMode = normalizeBlockSettingsMode(config.blockSettingsMode);

        applyMigrations(config, loadedVersion);
        applyLegacy(config, loadedVersion);
        // Runs after the clamps, so preset detection compares against the cleaned values. For
        // example, a recall distance written as 0 has already become -1 and can match the high
        // profile.
        config.performancePreset = normalizePerformancePreset(config.performancePreset, config);
        // When the preset is low, balanced or high, the matching profile is forced even if it was
        // just detected. A detected balanced file with particleCountMultiplier 2.0 ends up at 1.0.
        applyManagedPerformancePreset(config);
    }

    /**
     * Only trims. The id is not lowercased or given a namespace, unlike particle and entity ids.
     */
    public static String normalizeSoundId(String value) {
        if (value == null) {
            return "minecraft:block.bell.use";
        }
        String trimmed = value.trim();
        return trimmed.isEmpty() ? "minecraft:block.bell.use" : trimmed;
    }

    /**
     * Lowercases the value and adds the minecraft namespace when none is given. Example: " Flame "
     * becomes "minecraft:flame". The literal "none" is kept as is.
     */
    private static String normalizeParticleType(String value) {
        if (value == null) {
            return "minecraft:heart";
        }
        String trimmed = value.trim().toLowerCase();
        if (trimmed.isEmpty()) {
            return "minecraft:heart";
        }
        if (trimmed.equals("none")) {
            return "none";
        }
        if (!trimmed.contains(":")) {
            return "minecraft:" + trimmed;
        }
        return trimmed;
    }

    /**
     * Anything other than "command", in any case, falls back to "direct".
     */
    private static String normalizeRecallMethod(String value) {
        if (value == null) {
            return "direct";
        }
        String trimmed = value.trim().toLowerCase();
        return trimmed.equals("command") ? "command" : "direct";
    }

    /**
     * Unknown values, including misspellings, quietly become "nearest" rather than failing the
     * load.
     */
    private static String normalizeRecallSortOrder(String value) {
        if (value == null) {
            return "nearest";
        }
        String trimmed = value.trim().toLowerCase();
        return switch (trimmed) {
            case "nearest", "furthest", "random", "type" -> trimmed;
            default -> "nearest";
        };
    }

    /**
     * Accepts exactly five values. Anything else, including an empty string, becomes "none".
     */
    private static String normalizeRecallAnimationType(String value) {
        if (value == null) {
            return "none";
        }
        String trimmed = value.trim().toLowerCase();
        return switch (trimmed) {
            case "none", "particles", "portal", "smoke", "poof" -> trimmed;
            default -> "none";
        };
    }

    /**
     * Only "tool" and "custom" are kept. Other values become "tool".
     */
    private static String normalizeBlockSettingsMode(String value) {
        if (value == null) {
            return "tool";
        }
        String trimmed = value.trim().toLowerCase();
        return (trimmed.equals("tool") || trimmed.equals("custom")) ? trimmed : "tool";
    }

    /**
     * Only "nearest_bell" is recognised. Everything else targets the player.
     */
    private static String normalizeAutoRecallTargetMode(String value) {
        if (value == null) {
            return "player";
        }
        String trimmed = value.trim().toLowerCase(Locale.ROOT);
        return trimmed.equals("nearest_bell") ? "nearest_bell" : "player";
    }

    /**
     * A missing or unknown preset is inferred from the current values rather than reset. Names are
     * matched case-insensitively with hyphens treated as underscores.
     */
    private static String normalizePerformancePreset(String value, TorraRelConfig config) {
        if (value == null || value.isBlank()) {
            return detectPerformancePreset(config);
        }

        // Example: "High-Quality" becomes "high_quality", which maps to "high" through the legacy
        // alias below.
        String trimmed = value.trim().toLowerCase(Locale.ROOT).replace('-', '_');
        if (LEGACY_PERFORMANCE_PRESET_LOW_END.equals(trimmed)) {
            return PERFORMANCE_PRESET_LOW;
        }
        if (LEGACY_PERFORMANCE_PRESET_HIGH_QUALITY.equals(trimmed)) {
            return PERFORMANCE_PRESET_HIGH;
        }

        return switch (trimmed) {
            case PERFORMANCE_PRESET_LOW, PERFORMANCE_PRESET_BALANCED, PERFORMANCE_PRESET_HIGH, PERFORMANCE_PRESET_CUSTOM ->
                    trimmed;
            default -> detectPerformancePreset(config);
        };
    }

    /**
     * Matches only when all three signature values agree exactly. For example, 20 pets,
     * nearby-only off and 256 blocks gives balanced, while 21 pets gives custom. The particle
     * fields play no part in detection.
     */
    private static String detectPerformancePreset(TorraRelConfig config) {
        if (config.maxPetCountPerPlayer == 10 && config.petListNearbyOnly && config.maxRecallDistanceBlocks == 96) {
            return PERFORMANCE_PRESET_LOW;
        }
        if (config.maxPetCountPerPlayer == 20 && !config.petListNearbyOnly && config.maxRecallDistanceBlocks == 256) {
            return PERFORMANCE_PRESET_BALANCED;
        }
        if (config.maxPetCountPerPlayer == 30 && !config.petListNearbyOnly && config.maxRecallDistanceBlocks == -1) {
            return PERFORMANCE_PRESET_HIGH;
        }
        return PERFORMANCE_PRESET_CUSTOM;
    }

    /**
     * Must run after normalizePerformancePreset has reduced the field to one of the four known
     * names. Unknown strings fall into default and change nothing.
     */
    private static void applyManagedPerformancePreset(TorraRelConfig config) {
        switch (config.performancePreset) {
            case PERFORMANCE_PRESET_LOW -> {
                config.maxPetCountPerPlayer = 10;
                config.petListNearbyOnly = true;
                config.maxRecallDistanceBlocks = 96;
                config.particleCountMultiplier = 0.5;
                config.teleportParticleIntensity = 0.5;
                config.blockParticleIntensity = 0.75;
            }
            case PERFORMANCE_PRESET_BALANCED -> {
                config.maxPetCountPerPlayer = 20;
                config.petListNearbyOnly = false;
                config.maxRecallDistanceBlocks = 256;
                config.particleCountMultiplier = 1.0;
                config.teleportParticleIntensity = 1.0;
                config.blockParticleIntensity = 1.5;
            }
            case PERFORMANCE_PRESET_HIGH -> {
                config.maxPetCountPerPlayer = 30;
                config.petListNearbyOnly = false;
                config.maxRecallDistanceBlocks = -1;
                config.particleCountMultiplier = 1.0;
                config.teleportParticleIntensity = 1.0;
                config.blockParticleIntensity = 1.5;
            }
            default -> {
                // Custom mode keeps the configured values.
            }
        }
    }

    /**
     * Trims, lowercases, adds the minecraft namespace when missing and drops duplicates while
     * keeping first-seen order. Example: [" Wolf ", "wolf", "mymod:Fox"] becomes
     * ["minecraft:wolf", "mymod:fox"].
     */
    private static List<String> normalizeEntityIdList(List<String> values, List<String> fallback) {
        List<String> source = values == null ? fallback : values;
        LinkedHashSet<String> normalized = new LinkedHashSet<>();

        for (String raw : source) {
            if (raw == null) {
                continue;
            }

            String value = raw.trim().toLowerCase(Locale.ROOT);
            if (value.isEmpty()) {
                continue;
            }

            if (!value.contains(":")) {
                value = "minecraft:" + value;
            }
            normalized.add(value);
        }

        // Null, blank or empty entries are skipped, so a list holding only those also falls back,
        // but only when the fallback has entries.
        if (normalized.isEmpty() && !fallback.isEmpty()) {
            return new ArrayList<>(fallback);
        }
        return new ArrayList<>(normalized);
    }

    /**
     * Assumes min <= max. A NaN input passes through unchanged because Math.min and Math.max
     * return NaN.
     */
    private static double clamp(double value, double min, double max) {
        return Math.max(min, Math.min(max, value));
    }

    /**
     * Legacy keys only take effect while the matching current field still holds its default, so a
     * value already set under the new key wins.
     */
    private static void applyLegacy(TorraRelConfig config, int loadedVersion) {
        // Ticks are converted at 20 per second and rounded. Example: 100 ticks gives 5 seconds and
        // 30 ticks gives 1.5, which rounds to 2.
        if (config.legacyCooldownTicks != null && config.recallCooldownSeconds == 6) {
            config.recallCooldownSeconds = Math.max(0, Math.round(config.legacyCooldownTicks / 20.0f));
        }

        // Only a spawnParticles value of false, together with the happy_villager particle, turns
        // particles off.
        if (config.legacySpawnParticles != null && config.particleType.equals("minecraft:happy_villager")
                && !config.legacySpawnParticles) {
            config.particleType = "none";
        }

        // Files older than version 8 that had particles turned off get the heart particle back.
        if (loadedVersion < 8 && "none".equals(config.particleType)) {
            config.particleType = "minecraft:heart";
        }

        // The old flag meant durability was enabled, so it is inverted. A value of true gives
        // infiniteDurability false.
        if (config.legacyTaggerDurabilityEnabled != null && config.infiniteDurability) {
            config.infiniteDurability = !config.legacyTaggerDurabilityEnabled;
        }

        // Folded in once: cleared, so they are neither written back nor applied again.
        config.legacySpawnParticles = null;
        config.legacyTaggerDurabilityEnabled = null;
        config.legacyCooldownTicks = null;
    }

    /**
     * Each step is gated on the version the file was written with. Stamping the current version at
     * the end keeps later normalize calls from repeating them.
     */
    private static void applyMigrations(TorraRelConfig config, int loadedVersion) {
        // Accepts the id with or without namespace, though by this point normalizeParticleType has
        // already added the namespace.
        if (loadedVersion < 2 && ("minecraft:happy_villager".equals(config.particleType) || "happy_villager".equals(config.particleType))) {
            config.particleType = "minecraft:heart";
        }

        // Resets block and particle settings only when every value still equals the default of the
        // time, so values a player tuned by hand are kept.
        if (loadedVersion < 3) {
            boolean looksLikeLegacyBlockDefault = "custom".equals(config.blockSettingsMode)
                    && config.blockRecallRange == 96
                    && config.blockRecallCooldownSeconds == 10
                    && Math.abs(config.blockParticleIntensity - 1.5) < 0.0001;
            if (looksLikeLegacyBlockDefault) {
                config.blockSettingsMode = "tool";
            }

            boolean looksLikeLegacyParticleDefault = "minecraft:happy_villager".equals(config.particleType)
                    && Math.abs(config.particleCountMultiplier - 1.0) < 0.0001
                    && Math.abs(config.particleSpeed - 0.12) < 0.0001;
            if (looksLikeLegacyParticleDefault) {
                config.particleType = "minecraft:heart";
            }
        }

        // Set after the checks above, which read loadedVersion rather than this field.
        config.configVersion = CURRENT_CONFIG_VERSION;
    }

}
