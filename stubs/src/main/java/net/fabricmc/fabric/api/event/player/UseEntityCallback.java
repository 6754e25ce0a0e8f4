// Stand-in for Fabric API: fired when a player uses an item on an entity, before the item's own hook.
package net.fabricmc.fabric.api.event.player;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public interface UseEntityCallback {
    Event<UseEntityCallback> EVENT = new Event<>();

    /**
     * The hit result is untyped here; Fabric API passes an EntityHitResult, which may be null.
     */
    InteractionResult interact(Player player, Level level, InteractionHand hand, Entity entity, Object hitResult);
}
