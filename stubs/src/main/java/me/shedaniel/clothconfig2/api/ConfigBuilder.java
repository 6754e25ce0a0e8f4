// Stand-in for Cloth Config: builds a config screen whose save runs every entry's save consumer, then the saving runnable.
package me.shedaniel.clothconfig2.api;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class ConfigBuilder {
    private Screen parent;
    private Component title = Component.empty();
    private Runnable savingRunnable = () -> {};
    private final List<ConfigCategory> categories = new ArrayList<>();

    public static ConfigBuilder create() { return new ConfigBuilder(); }

    public ConfigBuilder setParentScreen(Screen parent) {
        this.parent = parent;
        return this;
    }

    public ConfigBuilder setTitle(Component title) {
        this.title = title;
        return this;
    }

    public ConfigBuilder setSavingRunnable(Runnable runnable) {
        savingRunnable = runnable;
        return this;
    }

    public ConfigEntryBuilder entryBuilder() { return new ConfigEntryBuilder(); }

    public ConfigCategory getOrCreateCategory(Component name) {
        for (ConfigCategory category : categories) {
            if (category.getTitle().getString().equals(name.getString())) return category;
        }
        ConfigCategory category = new ConfigCategory(name);
        categories.add(category);
        return category;
    }

    public Screen build() { return new ConfigScreen(this); }

    public static final class ConfigScreen extends Screen {
        private final ConfigBuilder builder;

        private ConfigScreen(ConfigBuilder builder) {
            super(builder.title);
            this.builder = builder;
        }

        public List<ConfigCategory> getCategories() { return builder.categories; }

        @Override
        protected void init() {
            // Save & Quit is the only widget here. Cloth Config's screen also shows the entries of
            // each category and a cancel button.
            addRenderableWidget(Button.builder(Component.literal("Save & Quit"), b -> {
                saveAll();
                minecraft.setScreen(builder.parent);
            }).bounds(width / 2 - 75, height - 26, 150, 20).build());
        }

        public void saveAll() {
            builder.categories.forEach(c -> c.getEntries().forEach(ConfigEntry::save));
            builder.savingRunnable.run();
        }
    }
}
