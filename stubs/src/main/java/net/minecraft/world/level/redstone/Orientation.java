// Stand-in for Minecraft 26.1: the direction a redstone update travels (the stand-in passes none).
package net.minecraft.world.level.redstone;

public final class Orientation {
}
