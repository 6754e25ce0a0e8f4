// Stand-in for Minecraft 26.1: where entities and block entities write their data.
package net.minecraft.world.level.storage;

import java.util.Collection;

public interface ValueOutput {
    void putString(String key, String value);
    void putLong(String key, long value);
    void putInt(String key, int value);
    void putFloat(String key, float value);
    void putDouble(String key, double value);
    void putBoolean(String key, boolean value);
    void putStringList(String key, Collection<String> value);
    ValueOutput child(String key);
}
