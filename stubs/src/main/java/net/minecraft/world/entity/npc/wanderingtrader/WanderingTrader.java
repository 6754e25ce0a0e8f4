// Stand-in for Minecraft 26.1: the wandering trader.
package net.minecraft.world.entity.npc.wanderingtrader;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

/**
 * A plain mob here, with no trades.
 */
public class WanderingTrader extends Mob {
    public WanderingTrader(EntityType<?> type, Level level) {
        super(type, level);
    }
}
