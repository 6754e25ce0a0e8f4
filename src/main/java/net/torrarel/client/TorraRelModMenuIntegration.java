/*
 * Builds the mod's settings screen for Mod Menu with Cloth Config. Each call reads the shared
 * TorraRelConfig object, adds entries for the settings across seven categories, and gives every
 * entry a save consumer that writes the edited value back into that same object. A performance
 * preset selector is tied to six other entries through two single-element arrays shared by the
 * lambdas. Changing one of those values marks the preset CUSTOM, but newly picking a preset stops
 * that. The saving runnable then stores the preset id, reapplies any non-CUSTOM preset and
 * persists the config. Private enums map stored string ids to selector choices, and helper pairs
 * convert stored multipliers to and from 1 to 4 slider steps.
 */
package net.torrarel.client;

import com.terraformersmc.modmenu.api.ConfigScreenFactory;
import com.terraformersmc.modmenu.api.ModMenuApi;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import me.shedaniel.clothconfig2.api.ConfigBuilder;
import me.shedaniel.clothconfig2.api.ConfigEntryBuilder;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.torrarel.config.TorraRelConfig;

/**
 * Mod Menu gets the config screen from here. The class keeps no fields: everything the screen
 * needs lives in locals that the factory lambda captures.
 */
public class TorraRelModMenuIntegration implements ModMenuApi {
    @Override
    public ConfigScreenFactory<?> getModConfigScreenFactory() {
        // Each call of this lambda builds a new screen from the config values current at that
        // moment, with its own fresh tracking arrays, so nothing carries over between screens.
        return parent -> {
            // Every save consumer and the saving runnable change this one object. A comparison
            // made by a consumer therefore sees any write that another consumer has already made.
            TorraRelConfig config = TorraRelConfig.get();
            // This is the preset the saving runnable will persist. Any slider or toggle that a
            // preset controls switches it to CUSTOM before the runnable runs when its value changed.
            PerformancePreset[] pendingPreset = new PerformancePreset[] { PerformancePreset.fromId(config.performancePreset) };
            // This flag is set when the preset selector's save consumer finds a newly picked preset.
            // After that, later consumers in the same save no longer downgrade the preset to CUSTOM.
            boolean[] presetSelectedThisSave = new boolean[] { false };

            ConfigBuilder builder = ConfigBuilder.create()
                .setParentScreen(parent)
                .setTitle(Component.translatable("config.bell-of-companions.title"))
                .setSavingRunnable(() -> {
                    // The id is written again here so the runnable's final choice is what gets
                    // stored, whether it is the picked preset or the CUSTOM that a consumer
                    // switched to.
                    config.performancePreset = pendingPreset[0].id;
                    // Reapplying the preset overwrites the six preset-controlled fields that the
                    // consumers just set. After picking LOW, for example, the pet count ends at 10
                    // whatever the slider showed.
                    if (pendingPreset[0] != PerformancePreset.CUSTOM) {
                        pendingPreset[0].apply(config);
                    }
                    // Persisting happens only after the preset has been reapplied, so the saved
                    // file holds the preset's values rather than the individual ones.
                    TorraRelConfig.save();
                });

            ConfigEntryBuilder entryBuilder = builder.entryBuilder();

            var general = builder.getOrCreateCategory(Component.translatable("config.bell-of-companions.category.general"));
            var recall = builder.getOrCreateCategory(Component.translatable("config.bell-of-companions.category.recall"));
            var block = builder.getOrCreateCategory(Component.translatable("config.bell-of-companions.category.block"));
            var teleport = builder.getOrCreateCategory(Component.translatable("config.bell-of-companions.category.teleport_effects"));
            var particles = builder.getOrCreateCategory(Component.translatable("config.bell-of-companions.category.particles"));
            var sounds = builder.getOrCreateCategory(Component.translatable("config.bell-of-companions.category.sounds"));
            var tagger = builder.getOrCreateCategory(Component.translatable("config.bell-of-companions.category.tagger_naming"));

            // Snapshot of the preset shown when the screen was built. The selector's consumer
            // compares against it to tell a new pick from an untouched selector.
            PerformancePreset currentPreset = pendingPreset[0];
            general.addEntry(entryBuilder.startEnumSelector(
                    Component.translatable("config.bell-of-companions.performance_preset"),
                    PerformancePreset.class,
                    currentPreset)
                .setDefaultValue(PerformancePreset.BALANCED)
                .setTooltip(Component.translatable("config.bell-of-companions.performance_preset.tooltip"))
                .setSaveConsumer(value -> {
                    // The flag is raised before the preset is applied, when a different preset was
                    // picked. Consumers that run later then keep this preset instead of forcing CUSTOM.
                    presetSelectedThisSave[0] = value != currentPreset;
                    pendingPreset[0] = value;
                    config.performancePreset = value.id;
                    // Applying here rewrites the preset-controlled fields, so a consumer that
                    // checks its field afterwards compares against the preset's values. With
                    // BALANCED kept and the pet slider moved from 20 to 25, that check sees 25
                    // against 20 and switches to CUSTOM.
                    if (value != PerformancePreset.CUSTOM) {
                        value.apply(config);
                    }
                })
                .build());

            // The range is 1 to 50. The default of 20 equals the BALANCED preset's value.
            general.addEntry(entryBuilder.startIntSlider(
                    Component.translatable("config.bell-of-companions.max_pet_count_per_player"),
                    config.maxPetCountPerPlayer,
                    1,
                    50)
                .setDefaultValue(20)
                .setTooltip(Component.translatable("config.bell-of-companions.max_pet_count_per_player.tooltip"))
                .setSaveConsumer(value -> {
                    // This is skipped for an unchanged value, and once a new preset has been picked
                    // in this save, so the chosen preset wins over the individual value.
                    if (!presetSelectedThisSave[0] && value != config.maxPetCountPerPlayer) {
                        pendingPreset[0] = PerformancePreset.CUSTOM;
                        config.performancePreset = PerformancePreset.CUSTOM.id;
                    }
                    // The value is written whether or not it changed. If a preset was picked, the
                    // saving runnable overwrites it again anyway.
                    config.maxPetCountPerPlayer = value;
                })
                .build());

            // Toggles that no preset controls write straight through and never touch the preset
            // state.
            general.addEntry(entryBuilder.startBooleanToggle(
                    Component.translatable("config.bell-of-companions.show_tame_reminder"),
                    config.showTameReminder)
                .setDefaultValue(true)
                .setTooltip(Component.translatable("config.bell-of-companions.show_tame_reminder.tooltip"))
                .setSaveConsumer(value -> config.showTameReminder = value)
                .build());
            general.addEntry(entryBuilder.startBooleanToggle(
                    Component.translatable("config.bell-of-companions.protect_villagers_from_recall"),
                    config.protectVillagersFromRecall)
                .setDefaultValue(true)
                .setTooltip(Component.translatable("config.bell-of-companions.protect_villagers_from_recall.tooltip"))
                .setSaveConsumer(value -> config.protectVillagersFromRecall = value)
                .build());
            general.addEntry(entryBuilder.startBooleanToggle(
                    Component.translatable("config.bell-of-companions.strict_tameables"),
                    config.strictTameableOnly)
                .setDefaultValue(true)
                .setTooltip(Component.translatable("config.bell-of-companions.strict_tameables.tooltip"))
                .setSaveConsumer(value -> config.strictTameableOnly = value)
                .build());
            general.addEntry(entryBuilder.startBooleanToggle(
                    Component.translatable("config.bell-of-companions.pet_list_nearby_only"),
                    config.petListNearbyOnly)
                .setDefaultValue(false)
                .setTooltip(Component.translatable("config.bell-of-companions.pet_list_nearby_only.tooltip"))
                .setSaveConsumer(value -> {
                    // Same change check as the pet count, because this toggle is one of the six
                    // fields every preset sets.
                    if (!presetSelectedThisSave[0] && value != config.petListNearbyOnly) {
                        pendingPreset[0] = PerformancePreset.CUSTOM;
                        config.performancePreset = PerformancePreset.CUSTOM.id;
                    }
                    config.petListNearbyOnly = value;
                })
                .build());
            general.addEntry(entryBuilder.startBooleanToggle(
                    Component.translatable("config.bell-of-companions.pet_list_show_exact_distance"),
                    config.petListShowExactDistance)
                .setDefaultValue(true)
                .setTooltip(Component.translatable("config.bell-of-companions.pet_list_show_exact_distance.tooltip"))
                .setSaveConsumer(value -> config.petListShowExactDistance = value)
                .build());
            general.addEntry(entryBuilder.startBooleanToggle(
                    Component.translatable("config.bell-of-companions.verbose_messages"),
                    config.verboseMessages)
                .setDefaultValue(false)
                .setTooltip(Component.translatable("config.bell-of-companions.verbose_messages.tooltip"))
                .setSaveConsumer(value -> config.verboseMessages = value)
                .build());

            // Not preset-controlled. The slider allows 0, so a cooldown can be switched off
            // entirely.
            recall.addEntry(entryBuilder.startIntSlider(
                    Component.translatable("config.bell-of-companions.recall_cooldown_seconds"),
                    config.recallCooldownSeconds,
                    0,
                    60)
                .setDefaultValue(6)
                .setTooltip(Component.translatable("config.bell-of-companions.recall_cooldown_seconds.tooltip"))
                .setSaveConsumer(value -> config.recallCooldownSeconds = value)
                .build());

            // The stored distance uses -1 where the slider uses 0. A negative value therefore
            // displays as 0, and anything above 4096 is clamped into the slider range: -1 shows as
            // 0 and 5000 shows as 4096.
            int distanceValue = config.maxRecallDistanceBlocks < 0 ? 0 : Math.min(4096, config.maxRecallDistanceBlocks);
            recall.addEntry(entryBuilder.startIntSlider(
                    Component.translatable("config.bell-of-companions.max_recall_distance_blocks"),
                    distanceValue,
                    0,
                    4096)
                .setDefaultValue(256)
                .setTooltip(Component.translatable("config.bell-of-companions.max_recall_distance_blocks.tooltip"))
                .setSaveConsumer(value -> {
                    // Unlike the other preset-controlled entries, this check compares against the
                    // captured display value, not the config field. A stored 5000 shown as 4096
                    // and left alone is therefore not counted as a change.
                    if (!presetSelectedThisSave[0] && value != distanceValue) {
                        pendingPreset[0] = PerformancePreset.CUSTOM;
                        config.performancePreset = PerformancePreset.CUSTOM.id;
                    }
                    // Saving 0 stores -1, the same form HIGH writes, and a positive value is
                    // stored as is. A clamped 5000 is therefore saved back as 4096.
                    config.maxRecallDistanceBlocks = value == 0 ? -1 : value;
                })
                .build());
            // The selector opens on fromId's result, so an unknown stored id appears as NEAREST.
            // The consumer always stores the chosen constant's lowercase id.
            recall.addEntry(entryBuilder.startEnumSelector(
                    Component.translatable("config.bell-of-companions.recall_sort_order"),
                    RecallSortOrder.class,
                    RecallSortOrder.fromId(config.recallSortOrder)
                )
                .setDefaultValue(RecallSortOrder.NEAREST)
                .setTooltip(Component.translatable("config.bell-of-companions.recall_sort_order.tooltip"))
                .setSaveConsumer(value -> config.recallSortOrder = value.id)
                .build());

            recall.addEntry(entryBuilder.startBooleanToggle(
                    Component.literal("Auto Recall On Low Health"),
                    config.autoRecallLowHealthEnabled)
                .setDefaultValue(false)
                .setTooltip(Component.literal("Automatically recalls tagged pets when their health falls below the threshold."))
                .setSaveConsumer(value -> config.autoRecallLowHealthEnabled = value)
                .build());
            // The threshold is stored as a double but edited as a whole percent. Math.round turns
            // 24.6 into 25, and the saved int widens back to 25.0, so any fraction is dropped.
            recall.addEntry(entryBuilder.startIntSlider(
                    Component.literal("Auto Recall Health Threshold (%)"),
                    (int) Math.round(config.autoRecallLowHealthThresholdPercent),
                    1,
                    95)
                .setDefaultValue(25)
                .setTooltip(Component.literal("Auto recall triggers when pet health is at or below this percent."))
                .setSaveConsumer(value -> config.autoRecallLowHealthThresholdPercent = value)
                .build());
            // An unrecognised stored mode opens as PLAYER and is saved back as that constant's id.
            recall.addEntry(entryBuilder.startEnumSelector(
                    Component.literal("Auto Recall Target"),
                    AutoRecallTargetMode.class,
                    AutoRecallTargetMode.fromId(config.autoRecallTargetMode)
                )
                .setDefaultValue(AutoRecallTargetMode.PLAYER)
                .setTooltip(Component.literal("Recall target: player position or nearest placed Pet Bell."))
                .setSaveConsumer(value -> config.autoRecallTargetMode = value.id)
                .build());
            // Range 1 to 300 seconds. Unlike the manual recall cooldown, it cannot be set to 0.
            recall.addEntry(entryBuilder.startIntSlider(
                    Component.literal("Auto Recall Cooldown (seconds)"),
                    config.autoRecallCooldownSeconds,
                    1,
                    300)
                .setDefaultValue(15)
                .setTooltip(Component.literal("Minimum time between automatic recalls for the same pet."))
                .setSaveConsumer(value -> config.autoRecallCooldownSeconds = value)
                .build());
            recall.addEntry(entryBuilder.startIntSlider(
                    Component.literal("Auto Recall Bell Search Radius"),
                    config.autoRecallBellSearchRadius,
                    4,
                    128)
                .setDefaultValue(24)
                .setTooltip(Component.literal("Search radius used when Auto Recall Target is nearest bell."))
                .setSaveConsumer(value -> config.autoRecallBellSearchRadius = value)
                .build());
            recall.addEntry(entryBuilder.startBooleanToggle(
                    Component.literal("Auto Recall Warning Effects"),
                    config.autoRecallWarningEffects)
                .setDefaultValue(true)
                .setTooltip(Component.literal("Plays warning-style recall effects when auto recall triggers."))
                .setSaveConsumer(value -> config.autoRecallWarningEffects = value)
                .build());

            // Uses the same 0-for-negative display and 4096 clamp as the recall distance. This
            // range is not preset-controlled, so changing it never marks the preset CUSTOM.
            int blockRangeValue = config.blockRecallRange < 0 ? 0 : Math.min(4096, config.blockRecallRange);
            block.addEntry(entryBuilder.startIntSlider(
                    Component.translatable("config.bell-of-companions.block_recall_range"),
                    blockRangeValue,
                    0,
                    4096)
                .setDefaultValue(96)
                .setTooltip(Component.translatable("config.bell-of-companions.block_recall_range.tooltip"))
                .setSaveConsumer(value -> config.blockRecallRange = value == 0 ? -1 : value)
                .build());
            // Unknown or null stored modes open as TOOL, and the consumer stores the canonical
            // lowercase id.
            block.addEntry(entryBuilder.startEnumSelector(
                    Component.translatable("config.bell-of-companions.block_settings_mode"),
                    BlockSettingsMode.class,
                    BlockSettingsMode.fromId(config.blockSettingsMode)
                )
                .setDefaultValue(BlockSettingsMode.TOOL)
                .setTooltip(Component.translatable("config.bell-of-companions.block_settings_mode.tooltip"))
                .setSaveConsumer(value -> config.blockSettingsMode = value.id)
                .build());
            block.addEntry(entryBuilder.startIntSlider(
                    Component.translatable("config.bell-of-companions.block_recall_cooldown_seconds"),
                    config.blockRecallCooldownSeconds,
                    0,
                    60)
                .setDefaultValue(10)
                .setTooltip(Component.translatable("config.bell-of-companions.block_recall_cooldown_seconds.tooltip"))
                .setSaveConsumer(value -> config.blockRecallCooldownSeconds = value)
                .build());
            // The slider shows a 1 to 4 step derived from the stored multiplier. A stored 1.5
            // appears as 3, and the default 3 maps back to 1.5, the BALANCED value.
            block.addEntry(entryBuilder.startIntSlider(
                    Component.translatable("config.bell-of-companions.block_particle_intensity"),
                    blockParticleIntensityFromConfig(config.blockParticleIntensity),
                    1,
                    4)
                .setDefaultValue(3)
                .setTooltip(Component.translatable("config.bell-of-companions.block_particle_intensity.tooltip"))
                .setSaveConsumer(value -> {
                    // Block particle intensity is a preset value, so changing it on its own marks
                    // the preset as CUSTOM.
                    if (!presetSelectedThisSave[0] && value != blockParticleIntensityFromConfig(config.blockParticleIntensity)) {
                        pendingPreset[0] = PerformancePreset.CUSTOM;
                        config.performancePreset = PerformancePreset.CUSTOM.id;
                    }
                    // Only 0.75, 1.0, 1.5 or 2.0 can come out of a save. A stored 1.3 shows as
                    // step 3 and is saved as 1.5.
                    config.blockParticleIntensity = blockParticleIntensityToConfig(value);
                })
                .build());

            // Unrecognised or null animation ids open as NONE, which is also the default.
            teleport.addEntry(entryBuilder.startEnumSelector(
                    Component.translatable("config.bell-of-companions.recall_animation_type"),
                    TeleportAnimation.class,
                    TeleportAnimation.fromId(config.recallAnimationType))
                .setDefaultValue(TeleportAnimation.NONE)
                .setTooltip(Component.translatable("config.bell-of-companions.recall_animation_type.tooltip"))
                .setSaveConsumer(value -> config.recallAnimationType = value.id)
                .build());
            // Steps 1 to 4 stand for 0.5, 1.0, 1.5 and 2.0. The default 2 equals the 1.0 used by
            // BALANCED and HIGH.
            teleport.addEntry(entryBuilder.startIntSlider(
                    Component.translatable("config.bell-of-companions.teleport_particle_intensity"),
                    teleportIntensityFromConfig(config.teleportParticleIntensity),
                    1,
                    4)
                .setDefaultValue(2)
                .setTooltip(Component.translatable("config.bell-of-companions.teleport_particle_intensity.tooltip"))
                .setSaveConsumer(value -> {
                    if (!presetSelectedThisSave[0] && value != teleportIntensityFromConfig(config.teleportParticleIntensity)) {
                        pendingPreset[0] = PerformancePreset.CUSTOM;
                        config.performancePreset = PerformancePreset.CUSTOM.id;
                    }
                    config.teleportParticleIntensity = teleportIntensityToConfig(value);
                })
                .build());

            // An unknown stored particle id opens as HEART. Saving stores the constant's full id,
            // such as minecraft:heart, even if the file held plain heart.
            particles.addEntry(entryBuilder.startEnumSelector(
                    Component.translatable("config.bell-of-companions.particle_type"),
                    ParticlePreset.class,
                    ParticlePreset.fromId(config.particleType))
                .setDefaultValue(ParticlePreset.HEART)
                .setTooltip(Component.translatable("config.bell-of-companions.particle_type.tooltip"))
                .setSaveConsumer(value -> config.particleType = value.id)
                .build());
            // Steps 1 to 4 stand for 0.25, 0.5, 1.0 and 2.0. LOW's 0.50 reads back as step 2, and
            // the default 3 is 1.0.
            particles.addEntry(entryBuilder.startIntSlider(
                    Component.translatable("config.bell-of-companions.particle_count_multiplier"),
                    particleAmountFromConfig(config.particleCountMultiplier),
                    1,
                    4)
                .setDefaultValue(3)
                .setTooltip(Component.translatable("config.bell-of-companions.particle_count_multiplier.tooltip"))
                .setSaveConsumer(value -> {
                    if (!presetSelectedThisSave[0] && value != particleAmountFromConfig(config.particleCountMultiplier)) {
                        pendingPreset[0] = PerformancePreset.CUSTOM;
                        config.performancePreset = PerformancePreset.CUSTOM.id;
                    }
                    config.particleCountMultiplier = particleAmountToConfig(value);
                })
                .build());

            sounds.addEntry(entryBuilder.startBooleanToggle(
                    Component.translatable("config.bell-of-companions.play_bell_sound"),
                    config.playBellSound)
                .setDefaultValue(true)
                .setTooltip(Component.translatable("config.bell-of-companions.play_bell_sound.tooltip"))
                .setSaveConsumer(value -> config.playBellSound = value)
                .build());

            // The options are every registered sound id plus the stored id when it is not
            // registered, so the selector can open on the current value.
            List<String> soundIds = buildSoundList(config.bellSoundEvent);
            String[] soundOptions = soundIds.toArray(new String[0]);
            sounds.addEntry(entryBuilder.startSelector(
                    Component.translatable("config.bell-of-companions.bell_sound_event"),
                    soundOptions,
                    config.bellSoundEvent)
                .setDefaultValue("minecraft:block.bell.use")
                .setTooltip(Component.translatable("config.bell-of-companions.bell_sound_event.tooltip"))
                .setSaveConsumer(value -> config.bellSoundEvent = TorraRelConfig.normalizeSoundId(value))
                .build());
            sounds.addEntry(entryBuilder.startBooleanToggle(
                    Component.translatable("config.bell-of-companions.play_recall_sound_for_each_pet"),
                    config.playRecallSoundForEachPet)
                .setDefaultValue(false)
                .setTooltip(Component.translatable("config.bell-of-companions.play_recall_sound_for_each_pet.tooltip"))
                .setSaveConsumer(value -> config.playRecallSoundForEachPet = value)
                .build());

            // Tagger and naming toggles are plain write-through entries with no preset
            // involvement.
            tagger.addEntry(entryBuilder.startBooleanToggle(
                    Component.translatable("config.bell-of-companions.infinite_durability"),
                    config.infiniteDurability)
                .setDefaultValue(true)
                .setTooltip(Component.translatable("config.bell-of-companions.infinite_durability.tooltip"))
                .setSaveConsumer(value -> config.infiniteDurability = value)
                .build());
            tagger.addEntry(entryBuilder.startBooleanToggle(
                    Component.translatable("config.bell-of-companions.quick_name_enabled"),
                    config.quickNameEnabled)
                .setDefaultValue(true)
                .setTooltip(Component.translatable("config.bell-of-companions.quick_name_enabled.tooltip"))
                .setSaveConsumer(value -> config.quickNameEnabled = value)
                .build());
            tagger.addEntry(entryBuilder.startBooleanToggle(
                    Component.translatable("config.bell-of-companions.require_name_tag_for_quick_name"),
                    config.requireNameTagForQuickName)
                .setDefaultValue(false)
                .setTooltip(Component.translatable("config.bell-of-companions.require_name_tag_for_quick_name.tooltip"))
                .setSaveConsumer(value -> config.requireNameTagForQuickName = value)
                .build());

            // The consumers and the saving runnable keep the captured arrays and config, which is
            // how they coordinate when the user saves.
            return builder.build();
        };
    }

    /**
     * Collects the sound event keys of the built-in registry as strings, sorts them, and puts the
     * given id first when it is non-blank and not among them.
     */
    private static List<String> buildSoundList(String current) {
        List<String> ids = new ArrayList<>();
        for (Identifier id : BuiltInRegistries.SOUND_EVENT.keySet()) {
            ids.add(id.toString());
        }

        // Sorting happens before the insertion, so an unlisted current id stays at index 0 instead
        // of landing in alphabetical position.
        ids.sort(Comparator.naturalOrder());

        // Null or blank ids are not added, so the list then holds only registry keys. contains
        // compares the full namespaced string, so an id without its namespace counts as absent and
        // is prepended.
        if (current != null && !current.isBlank() && !ids.contains(current)) {
            ids.add(0, current);
        }

        return ids;
    }

    /**
     * Maps a multiplier to a step using cut points between the four values particleAmountToConfig
     * produces. Up to 0.35 gives 1, up to 0.75 gives 2, up to 1.5 gives 3, and anything larger
     * gives 4. Zero and negatives also give 1.
     */
    private static int particleAmountFromConfig(double multiplier) {
        if (multiplier <= 0.35) {
            return 1;
        }
        if (multiplier <= 0.75) {
            return 2;
        }
        if (multiplier <= 1.5) {
            return 3;
        }
        return 4;
    }

    /**
     * Inverse of particleAmountFromConfig. Any step other than 1, 2 or 4, including 3 and
     * out-of-range numbers, yields 1.0.
     */
    private static double particleAmountToConfig(int value) {
        return switch (value) {
            case 1 -> 0.25;
            case 2 -> 0.5;
            case 4 -> 2.0;
            default -> 1.0;
        };
    }

    /**
     * Cut points sit midway between 0.5, 1.0, 1.5 and 2.0. For example, 0.9 gives 2 because it
     * exceeds 0.75 but not 1.25, and 1.8 gives 4.
     */
    private static int teleportIntensityFromConfig(double multiplier) {
        if (multiplier <= 0.75) {
            return 1;
        }
        if (multiplier <= 1.25) {
            return 2;
        }
        if (multiplier <= 1.75) {
            return 3;
        }
        return 4;
    }

    /**
     * Step 2 and any unexpected step fall to 1.0, so the pair round-trips for the four values it
     * produces.
     */
    private static double teleportIntensityToConfig(int value) {
        return switch (value) {
            case 1 -> 0.5;
            case 3 -> 1.5;
            case 4 -> 2.0;
            default -> 1.0;
        };
    }

    /**
     * Cut points sit between 0.75, 1.0, 1.5 and 2.0. For example, 0.8 gives 1, 1.1 gives 2, 1.6
     * gives 3 and 1.9 gives 4.
     */
    private static int blockParticleIntensityFromConfig(double multiplier) {
        if (multiplier <= 0.85) {
            return 1;
        }
        if (multiplier <= 1.15) {
            return 2;
        }
        if (multiplier <= 1.75) {
            return 3;
        }
        return 4;
    }

    /**
     * Steps 1, 3 and 4 give 0.75, 1.5 and 2.0. Step 2 and any unexpected step fall to 1.0.
     */
    private static double blockParticleIntensityToConfig(int value) {
        return switch (value) {
            case 1 -> 0.75;
            case 3 -> 1.5;
            case 4 -> 2.0;
            default -> 1.0;
        };
    }

    /**
     * Each constant carries the lowercase id stored in config.performancePreset. CUSTOM means the
     * individual values stand.
     */
    private enum PerformancePreset {
        LOW("low"),
        BALANCED("balanced"),
        HIGH("high"),
        CUSTOM("custom");

        private final String id;

        PerformancePreset(String id) {
            this.id = id;
        }

        /**
         * LOW, BALANCED and HIGH each write the same six fields, so switching between them leaves
         * no value behind from the previous preset. BALANCED and HIGH differ only in pet count and
         * recall distance.
         */
        private void apply(TorraRelConfig config) {
            switch (this) {
                case LOW -> {
                    config.maxPetCountPerPlayer = 10;
                    config.petListNearbyOnly = true;
                    config.maxRecallDistanceBlocks = 96;
                    config.particleCountMultiplier = 0.50;
                    config.teleportParticleIntensity = 0.50;
                    config.blockParticleIntensity = 0.75;
                }
                case BALANCED -> {
                    config.maxPetCountPerPlayer = 20;
                    config.petListNearbyOnly = false;
                    config.maxRecallDistanceBlocks = 256;
                    config.particleCountMultiplier = 1.00;
                    config.teleportParticleIntensity = 1.00;
                    config.blockParticleIntensity = 1.50;
                }
                case HIGH -> {
                    config.maxPetCountPerPlayer = 30;
                    config.petListNearbyOnly = false;
                    // -1 is the stored form that the distance slider shows as 0.
                    config.maxRecallDistanceBlocks = -1;
                    config.particleCountMultiplier = 1.00;
                    config.teleportParticleIntensity = 1.00;
                    config.blockParticleIntensity = 1.50;
                }
                default -> {
                    // CUSTOM keeps user-defined values.
                }
            }
        }

        /**
         * Accepts different case, surrounding spaces, hyphens and two longer aliases, so " Low-End
         * " resolves to LOW by way of low_end. Null and anything unmatched give BALANCED.
         */
        private static PerformancePreset fromId(String id) {
            if (id == null) {
                return BALANCED;
            }

            String normalized = id.trim().toLowerCase().replace('-', '_');
            if ("low_end".equals(normalized)) {
                normalized = "low";
            }
            if ("high_quality".equals(normalized)) {
                normalized = "high";
            }

            for (PerformancePreset preset : values()) {
                if (preset.id.equals(normalized)) {
                    return preset;
                }
            }

            return BALANCED;
        }
    }

    private enum RecallSortOrder {
        NEAREST("nearest"),
        FURTHEST("furthest"),
        RANDOM("random"),
        TYPE("type");

        private final String id;

        RecallSortOrder(String id) {
            this.id = id;
        }

        /**
         * Matching ignores case but not surrounding spaces. A null id matches nothing, because
         * equalsIgnoreCase returns false for null, and falls back to NEAREST.
         */
        private static RecallSortOrder fromId(String id) {
            for (RecallSortOrder order : values()) {
                if (order.id.equalsIgnoreCase(id)) {
                    return order;
                }
            }
            return NEAREST;
        }
    }

    private enum ParticlePreset {
        HAPPY_VILLAGER("minecraft:happy_villager"),
        HEART("minecraft:heart"),
        NOTE("minecraft:note"),
        SOUL_FIRE_FLAME("minecraft:soul_fire_flame"),
        FLAME("minecraft:flame"),
        NONE("none");

        private final String id;

        ParticlePreset(String id) {
            this.id = id;
        }

        /**
         * Accepts an id with or without the minecraft: namespace, so heart and MINECRAFT:HEART
         * both give HEART. Null and unmatched ids give HEART too.
         */
        private static ParticlePreset fromId(String id) {
            if (id == null) {
                return HEART;
            }

            String normalized = id.trim().toLowerCase();
            for (ParticlePreset preset : values()) {
                if (preset.id.equals(normalized)) {
                    return preset;
                }

                // Prefixing the normalized input lets a bare name such as flame match FLAME. For
                // none the prefixed form never matches, but the direct comparison above already
                // catches it.
                if (("minecraft:" + normalized).equals(preset.id)) {
                    return preset;
                }
            }

            return HEART;
        }
    }

    private enum TeleportAnimation {
        PARTICLES("particles"),
        PORTAL("portal"),
        SMOKE("smoke"),
        POOF("poof"),
        NONE("none");

        private final String id;

        TeleportAnimation(String id) {
            this.id = id;
        }

        /**
         * Trims and lowercases before an exact match. Null and unknown ids give NONE.
         */
        private static TeleportAnimation fromId(String id) {
            if (id == null) {
                return NONE;
            }

            String normalized = id.trim().toLowerCase();
            for (TeleportAnimation animation : values()) {
                if (animation.id.equals(normalized)) {
                    return animation;
                }
            }

            return NONE;
        }
    }

    private enum BlockSettingsMode {
        TOOL("tool"),
        CUSTOM("custom");

        private final String id;

        BlockSettingsMode(String id) {
            this.id = id;
        }

        /**
         * Case-insensitive exact match without trimming. Null or unknown ids give TOOL.
         */
        private static BlockSettingsMode fromId(String id) {
            for (BlockSettingsMode mode : values()) {
                if (mode.id.equalsIgnoreCase(id)) {
                    return mode;
                }
            }
            return TOOL;
        }
    }

    private enum AutoRecallTargetMode {
        PLAYER("player"),
        NEAREST_BELL("nearest_bell");

        private final String id;

        AutoRecallTargetMode(String id) {
            this.id = id;
        }

        /**
         * Trims and lowercases before an exact match, so NEAREST_BELL in any case resolves. Null
         * and other ids give PLAYER.
         */
        private static AutoRecallTargetMode fromId(String id) {
            if (id == null) {
                return PLAYER;
            }
            String normalized = id.trim().toLowerCase();
            for (AutoRecallTargetMode mode : values()) {
                if (mode.id.equals(normalized)) {
                    return mode;
                }
            }
            return PLAYER;
        }
    }
}
