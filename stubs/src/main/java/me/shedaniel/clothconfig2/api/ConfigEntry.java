// Stand-in for Cloth Config: one config entry, also its own builder (enum selector, int slider, toggle, selector).
package me.shedaniel.clothconfig2.api;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.network.chat.Component;

public class ConfigEntry<T> {
    private final Component name;
    private final List<T> options;
    private final Integer min, max;
    private T value;
    private Consumer<T> saveConsumer = v -> {};

    ConfigEntry(Component name, T value, List<T> options, Integer min, Integer max) {
        this.name = name;
        this.value = value;
        this.options = options;
        this.min = min;
        this.max = max;
    }

    /**
     * The default is ignored in this stub; Cloth Config keeps it for the entry's reset button.
     */
    public ConfigEntry<T> setDefaultValue(T value) {
        return this;
    }

    public ConfigEntry<T> setTooltip(Component... lines) {
        return this;
    }

    public ConfigEntry<T> setSaveConsumer(Consumer<T> consumer) {
        saveConsumer = consumer;
        return this;
    }

    public ConfigEntry<T> build() { return this; }

    public Component getFieldName() { return name; }
    public T getValue() { return value; }

    /** What the user picks: a slider stays inside its bounds, a selector keeps to its options. */
    @SuppressWarnings("unchecked")
    public void setValue(T newValue) {
        if (min != null) newValue = (T) Integer.valueOf(Math.max(min, Math.min(max, (Integer) newValue)));
        if (options != null && !options.contains(newValue)) return;
        value = newValue;
    }

    public void save() { saveConsumer.accept(value); }
}
