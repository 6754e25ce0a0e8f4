// Stand-in for Fabric API: server tick events.
package net.fabricmc.fabric.api.event.lifecycle.v1;

import java.util.function.Consumer;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.server.MinecraftServer;

public final class ServerTickEvents {
    /**
     * Fabric types this event as EndTick, not Consumer.
     */
    public static final Event<Consumer<MinecraftServer>> END_SERVER_TICK = new Event<>();

    private ServerTickEvents() {}
}
