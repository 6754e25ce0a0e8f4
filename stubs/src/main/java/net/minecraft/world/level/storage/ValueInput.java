// Stand-in for Minecraft 26.1: reads the data written through ValueOutput.
package net.minecraft.world.level.storage;

import java.util.List;
import java.util.Optional;

import net.minecraft.nbt.CompoundTag;

/**
 * A class here; in Minecraft ValueInput is an interface with tag-backed and empty forms.
 */
public final class ValueInput {
    private final CompoundTag tag;

    private ValueInput(CompoundTag tag) {
        this.tag = tag;
    }

    public static ValueInput of(CompoundTag tag) { return new ValueInput(tag); }

    public String getStringOr(String key, String fallback) { return tag.getString(key).orElse(fallback); }
    public long getLongOr(String key, long fallback) { return tag.getNumber(key).map(Number::longValue).orElse(fallback); }
    public int getIntOr(String key, int fallback) { return tag.getNumber(key).map(Number::intValue).orElse(fallback); }
    public float getFloatOr(String key, float fallback) { return tag.getNumber(key).map(Number::floatValue).orElse(fallback); }
    public double getDoubleOr(String key, double fallback) { return tag.getNumber(key).map(Number::doubleValue).orElse(fallback); }
    public boolean getBooleanOr(String key, boolean fallback) { return tag.getNumber(key).map(n -> n.intValue() != 0).orElse(fallback); }
    public List<String> getStringList(String key) { return tag.getStringList(key); }
    public Optional<ValueInput> child(String key) { return tag.getCompound(key).map(ValueInput::new); }
}
