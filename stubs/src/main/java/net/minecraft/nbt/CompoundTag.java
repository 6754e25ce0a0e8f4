// Stand-in for Minecraft 26.1: a compound of named values; toString() is SNBT text (written and read by adventure-nbt).
package net.minecraft.nbt;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.kyori.adventure.nbt.BinaryTag;
import net.kyori.adventure.nbt.ByteBinaryTag;
import net.kyori.adventure.nbt.CompoundBinaryTag;
import net.kyori.adventure.nbt.DoubleBinaryTag;
import net.kyori.adventure.nbt.FloatBinaryTag;
import net.kyori.adventure.nbt.IntBinaryTag;
import net.kyori.adventure.nbt.ListBinaryTag;
import net.kyori.adventure.nbt.LongBinaryTag;
import net.kyori.adventure.nbt.NumberBinaryTag;
import net.kyori.adventure.nbt.StringBinaryTag;
import net.kyori.adventure.nbt.TagStringIO;

public final class CompoundTag {
    /** Values are String, Integer, Long, Float, Double, Byte, CompoundTag or List of String. */
    private final Map<String, Object> values = new LinkedHashMap<>();

    public void putString(String key, String value) { values.put(key, value); }
    public void putInt(String key, int value) { values.put(key, value); }
    public void putLong(String key, long value) { values.put(key, value); }
    public void putFloat(String key, float value) { values.put(key, value); }
    public void putDouble(String key, double value) { values.put(key, value); }
    public void putBoolean(String key, boolean value) { values.put(key, (byte) (value ? 1 : 0)); }
    public void put(String key, CompoundTag value) { values.put(key, value); }
    public void putStringList(String key, Collection<String> value) { values.put(key, new ArrayList<>(value)); }

    public Optional<String> getString(String key) {
        return values.get(key) instanceof String s ? Optional.of(s) : Optional.empty();
    }

    public Optional<Number> getNumber(String key) {
        return values.get(key) instanceof Number n ? Optional.of(n) : Optional.empty();
    }

    public Optional<CompoundTag> getCompound(String key) {
        return values.get(key) instanceof CompoundTag c ? Optional.of(c) : Optional.empty();
    }

    public List<String> getStringList(String key) {
        List<String> out = new ArrayList<>();
        if (values.get(key) instanceof List<?> list) list.forEach(v -> out.add(String.valueOf(v)));
        return out;
    }


    public void remove(String key) { values.remove(key); }

    @Override
    public String toString() {
        try {
            return TagStringIO.get().asString(toBinary());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static CompoundTag parse(String snbt) throws IOException {
        return fromBinary(TagStringIO.get().asCompound(snbt));
    }

    private CompoundBinaryTag toBinary() {
        CompoundBinaryTag.Builder out = CompoundBinaryTag.builder();
        values.forEach((key, value) -> out.put(key, toBinary(value)));
        return out.build();
    }

    private static BinaryTag toBinary(Object value) {
        if (value instanceof String s) return StringBinaryTag.stringBinaryTag(s);
        if (value instanceof Integer i) return IntBinaryTag.intBinaryTag(i);
        if (value instanceof Long l) return LongBinaryTag.longBinaryTag(l);
        if (value instanceof Float f) return FloatBinaryTag.floatBinaryTag(f);
        if (value instanceof Double d) return DoubleBinaryTag.doubleBinaryTag(d);
        if (value instanceof Byte b) return ByteBinaryTag.byteBinaryTag(b);
        if (value instanceof CompoundTag c) return c.toBinary();
        List<BinaryTag> items = new ArrayList<>();
        ((List<?>) value).forEach(v -> items.add(StringBinaryTag.stringBinaryTag((String) v)));
        return ListBinaryTag.from(items);
    }

    private static CompoundTag fromBinary(CompoundBinaryTag tag) {
        CompoundTag out = new CompoundTag();
        for (String key : tag.keySet()) {
            BinaryTag value = tag.get(key);
            // Short and double tags both end up as Double, and byte, int and long array tags match
            // no branch and are dropped; Minecraft keeps every tag with its own type.
            if (value instanceof StringBinaryTag s) out.values.put(key, s.value());
            else if (value instanceof ByteBinaryTag b) out.values.put(key, b.value());
            else if (value instanceof IntBinaryTag i) out.values.put(key, i.value());
            else if (value instanceof LongBinaryTag l) out.values.put(key, l.value());
            else if (value instanceof FloatBinaryTag f) out.values.put(key, f.value());
            else if (value instanceof NumberBinaryTag n) out.values.put(key, n.doubleValue());
            else if (value instanceof CompoundBinaryTag c) out.values.put(key, fromBinary(c));
            else if (value instanceof ListBinaryTag list) {
                List<String> strings = new ArrayList<>();
                // A list of any non-string tag throws ClassCastException here; Minecraft reads
                // lists of every tag type.
                list.forEach(v -> strings.add(((StringBinaryTag) v).value()));
                out.values.put(key, strings);
            }
        }
        return out;
    }
}
