// Stand-in for Minecraft 26.1: a key binding; a key press counts as one click until consumed.
package net.minecraft.client;

import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.resources.Identifier;

public class KeyMapping {
    public static final List<KeyMapping> ALL = new ArrayList<>();

    private final String name;
    private final int key;
    private int clicks;

    public KeyMapping(String name, InputConstants.Type type, int key, Category category) {
        this.name = name;
        // Not added to ALL here, unlike Minecraft, whose constructor registers it.
        this.key = key;
    }

    public String getName() { return name; }

    public boolean consumeClick() {
        if (clicks == 0) return false;
        clicks--;
        return true;
    }

    /** The player pressing a key: every mapping bound to it gets a click. */
    public static void click(int key) {
        ALL.stream().filter(m -> m.key == key).forEach(m -> m.clicks++);
    }

    public record Category(Identifier id) {
        public static Category register(Identifier id) { return new Category(id); }
    }
}
