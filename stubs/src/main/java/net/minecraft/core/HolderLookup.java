// Stand-in for Minecraft 26.1: registry lookups handed to data writers.
package net.minecraft.core;

public interface HolderLookup {
    interface Provider {
    }
}
