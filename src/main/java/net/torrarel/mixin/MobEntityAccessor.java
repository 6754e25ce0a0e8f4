/*
 * Mixin accessor for a Mob's goalSelector and targetSelector fields, reached by casting a Mob to
 * this interface.
 */
package net.torrarel.mixin;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.GoalSelector;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(Mob.class)
public interface MobEntityAccessor {
    @Accessor("goalSelector")
    GoalSelector torrarel$goalSelector();

    @Accessor("targetSelector")
    GoalSelector torrarel$targetSelector();
}
