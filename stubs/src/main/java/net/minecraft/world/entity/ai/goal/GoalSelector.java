// Stand-in for Minecraft 26.1: a mob's AI goals (no AI runs in the stand-in).
package net.minecraft.world.entity.ai.goal;

public class GoalSelector {
}
