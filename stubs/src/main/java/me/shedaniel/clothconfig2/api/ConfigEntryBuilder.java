// Stand-in for Cloth Config: starts the config entries.
package me.shedaniel.clothconfig2.api;

import java.util.List;

import net.minecraft.network.chat.Component;

public class ConfigEntryBuilder {
    /**
     * Returns the entry itself, where Cloth Config returns a builder whose build() creates the
     * entry.
     */
    public <E extends Enum<E>> ConfigEntry<E> startEnumSelector(Component name, Class<E> type, E value) {
        return new ConfigEntry<>(name, value, List.of(type.getEnumConstants()), null, null);
    }

    public ConfigEntry<Integer> startIntSlider(Component name, int value, int min, int max) {
        return new ConfigEntry<>(name, Math.max(min, Math.min(max, value)), null, min, max);
    }

    public ConfigEntry<Boolean> startBooleanToggle(Component name, boolean value) {
        return new ConfigEntry<>(name, value, null, null, null);
    }

    public <T> ConfigEntry<T> startSelector(Component name, T[] options, T value) {
        return new ConfigEntry<>(name, value, List.of(options), null, null);
    }
}
