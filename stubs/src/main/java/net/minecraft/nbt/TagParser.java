// Stand-in for Minecraft 26.1: reads SNBT text back into a compound.
package net.minecraft.nbt;

import java.io.IOException;

public final class TagParser {
    public static CompoundTag parseCompoundFully(String snbt) {
        try {
            return CompoundTag.parse(snbt);
        } catch (IOException e) {
            // The game throws CommandSyntaxException instead.
            throw new IllegalArgumentException("Invalid SNBT: " + e.getMessage(), e);
        }
    }

    private TagParser() {}
}
