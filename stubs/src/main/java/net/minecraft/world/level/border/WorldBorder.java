// Stand-in for Minecraft 26.1: the world border at its default size.
package net.minecraft.world.level.border;

public class WorldBorder {
    private static final double HALF_SIZE = 29_999_984.0;

    public double getMinX() { return -HALF_SIZE; }
    public double getMaxX() { return HALF_SIZE; }
    public double getMinZ() { return -HALF_SIZE; }
    public double getMaxZ() { return HALF_SIZE; }
}
