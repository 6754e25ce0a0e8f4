// Stand-in for Minecraft 26.1: a creative inventory tab (identified by its key).
package net.minecraft.world.item;

public final class CreativeModeTab {
}
