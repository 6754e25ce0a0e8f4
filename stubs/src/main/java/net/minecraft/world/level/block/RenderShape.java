// Stand-in for Minecraft 26.1: how a block is drawn.
package net.minecraft.world.level.block;

public enum RenderShape {
    MODEL, INVISIBLE
}
