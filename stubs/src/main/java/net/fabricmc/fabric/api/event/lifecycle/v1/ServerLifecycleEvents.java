// Stand-in for Fabric API: server lifecycle events.
package net.fabricmc.fabric.api.event.lifecycle.v1;

import java.util.function.Consumer;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.server.MinecraftServer;

public final class ServerLifecycleEvents {
    /**
     * Fabric types this event as ServerStopping, not Consumer.
     */
    public static final Event<Consumer<MinecraftServer>> SERVER_STOPPING = new Event<>();

    private ServerLifecycleEvents() {}
}
