// Stand-in for Minecraft 26.1: the villager.
package net.minecraft.world.entity.npc.villager;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

/**
 * A plain mob here, with no trades.
 */
public class Villager extends Mob {
    public Villager(EntityType<?> type, Level level) {
        super(type, level);
    }
}
