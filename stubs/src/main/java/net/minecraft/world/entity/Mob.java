// Stand-in for Minecraft 26.1: a mob (also the plain animal, such as the pig).
package net.minecraft.world.entity;

import net.minecraft.world.entity.ai.goal.GoalSelector;
import net.minecraft.world.level.Level;

public class Mob extends LivingEntity {
    protected final GoalSelector goalSelector = new GoalSelector();
    protected final GoalSelector targetSelector = new GoalSelector();

    public Mob(EntityType<?> type, Level level) {
        super(type, level);
    }
}
