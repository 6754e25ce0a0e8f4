// Stand-in for Minecraft 26.1: item cooldowns counted in game ticks.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.entity.player.Player;

public class ItemCooldowns {
    private final Player player;
    private final Map<Item, Long> until = new HashMap<>();

    public ItemCooldowns(Player player) {
        this.player = player;
    }

    public void addCooldown(ItemStack stack, int ticks) {
        // Keyed by item here; Minecraft keys by cooldown group.
        until.put(stack.getItem(), player.level().getGameTime() + ticks);
    }

    public boolean isOnCooldown(ItemStack stack) {
        return until.getOrDefault(stack.getItem(), Long.MIN_VALUE) > player.level().getGameTime();
    }
}
