// Stand-in for Fabric API: living entity events on the server.
package net.fabricmc.fabric.api.entity.event.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.world.entity.Entity;

public final class ServerLivingEntityEvents {
    public static final Event<AfterDeath> AFTER_DEATH = new Event<>();

    public interface AfterDeath {
        /**
         * Takes an Entity and an untyped source here; Fabric API passes a LivingEntity and a
         * DamageSource.
         */
        void afterDeath(Entity entity, Object damageSource);
    }

    private ServerLivingEntityEvents() {}
}
