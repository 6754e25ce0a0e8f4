// Stand-in for Minecraft 26.1: marks hostile mobs.
package net.minecraft.world.entity.monster;

public interface Enemy {
}
