// Stand-in for Minecraft 26.1: a server level (dimension), with its particles kept for a run to read.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.UUID;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/**
 * Particles are only recorded here: sendParticles adds "id xcount" to the list and returns count,
 * where Minecraft sends them to nearby players and returns how many players it reached.
 */
public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final Random random = new Random();
    /** Particles sent here, as "particle id x count". */
    public final List<String> particles = new ArrayList<>();

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        super(dimension);
        this.server = server;
    }

    @Override public boolean isClientSide() { return false; }
    @Override public MinecraftServer getServer() { return server; }

    public Entity getEntity(UUID uuid) { return entitiesByUuid.get(uuid); }

    public Random getRandom() { return random; }

    public int sendParticles(ParticleOptions type, double x, double y, double z, int count, double dx, double dy, double dz, double speed) {
        particles.add(type.id() + " x" + count);
        return count;
    }

    public void playSeededSound(Player except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch, long seed) {
        playSound(except, x, y, z, sound, source, volume, pitch);
    }

    public void tick() { gameTime++; }
}
