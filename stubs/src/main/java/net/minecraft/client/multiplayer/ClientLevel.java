// Stand-in for Minecraft 26.1: the client's level, which sees the integrated server's level of the player.
package net.minecraft.client.multiplayer;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public class ClientLevel extends Level {
    private final ServerLevel source;

    public ClientLevel(ServerLevel source) {
        super(source.dimension());
        this.source = source;
    }

    public ServerLevel source() { return source; }

    @Override public boolean isClientSide() { return true; }
    @Override public MinecraftServer getServer() { return null; }
    @Override public long getGameTime() { return source.getGameTime(); }

    /** Client-only entities first, then the entities of the level it sees. */
    @Override
    public Entity getEntity(int id) {
        Entity own = super.getEntity(id);
        // Falls back to the server's entities, which Minecraft's client level cannot see.
        return own != null ? own : source.getEntity(id);
    }

    public void removeEntity(int id, Entity.RemovalReason reason) {
        Entity own = super.getEntity(id);
        if (own != null) removeEntity(own);
    }
}
