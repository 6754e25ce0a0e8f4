// Stand-in for Minecraft 26.1: a level with entities, blocks, block entities, sounds and particles.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.phys.AABB;

public abstract class Level {
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(Registries.DIMENSION, Identifier.withDefaultNamespace("overworld"));
    public static final ResourceKey<Level> NETHER = ResourceKey.create(Registries.DIMENSION, Identifier.withDefaultNamespace("the_nether"));
    public static final ResourceKey<Level> END = ResourceKey.create(Registries.DIMENSION, Identifier.withDefaultNamespace("the_end"));
    private static final HolderLookup.Provider REGISTRIES = new HolderLookup.Provider() {};

    private final ResourceKey<Level> dimension;
    protected final Map<UUID, Entity> entitiesByUuid = new LinkedHashMap<>();
    protected final Map<Integer, Entity> entitiesById = new LinkedHashMap<>();
    private final Map<BlockPos, BlockState> blocks = new LinkedHashMap<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new LinkedHashMap<>();
    private final WorldBorder worldBorder = new WorldBorder();
    protected long gameTime;
    /** Sounds played here, as "sound id @ x y z", for a run to read. */
    public final List<String> sounds = new ArrayList<>();

    protected Level(ResourceKey<Level> dimension) {
        this.dimension = dimension;
    }

    public abstract boolean isClientSide();

    public abstract MinecraftServer getServer();

    public ResourceKey<Level> dimension() { return dimension; }
    public HolderLookup.Provider registryAccess() { return REGISTRIES; }
    public long getGameTime() { return gameTime; }
    public WorldBorder getWorldBorder() { return worldBorder; }
    /**
     * Fixed for every dimension here; in Minecraft the dimension type sets them, so the Nether
     * spans 0 to 256.
     */
    public int getMinY() { return -64; }
    public int getHeight() { return 384; }
    public boolean hasChunkAt(BlockPos pos) { return pos.getY() >= getMinY() && pos.getY() < getMinY() + getHeight(); }

    /** Chunks are always loaded in the stand-in, so asking for one loads nothing more. */
    public void getChunk(int chunkX, int chunkZ) {
    }

    public Entity getEntity(int id) { return entitiesById.get(id); }

    public boolean addFreshEntity(Entity entity) {
        if (entitiesByUuid.containsKey(entity.getUUID())) return false;
        entity.setLevel(this);
        entitiesByUuid.put(entity.getUUID(), entity);
        entitiesById.put(entity.getId(), entity);
        return true;
    }

    public void removeEntity(Entity entity) {
        entitiesByUuid.remove(entity.getUUID(), entity);
        entitiesById.remove(entity.getId(), entity);
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box, Predicate<? super T> filter) {
        List<T> out = new ArrayList<>();
        for (Entity entity : List.copyOf(entitiesByUuid.values())) {
            // Tests only the entity's position point here; Minecraft tests its bounding box
            // against the box.
            if (type.isInstance(entity) && box.contains(entity.position()) && filter.test(type.cast(entity))) out.add(type.cast(entity));
        }
        return out;
    }

    public List<Player> players() {
        return entitiesByUuid.values().stream().filter(Player.class::isInstance).map(Player.class::cast).toList();
    }

    /**
     * The last flag is ignored here; in Minecraft true leaves out creative players, and spectators
     * are left out as well.
     */
    public Player getNearestPlayer(double x, double y, double z, double maxDistance, boolean creativeOnly) {
        Player best = null;
        double bestSq = maxDistance < 0 ? Double.MAX_VALUE : maxDistance * maxDistance;
        for (Player player : players()) {
            double dx = player.getX() - x, dy = player.getY() - y, dz = player.getZ() - z;
            double sq = dx * dx + dy * dy + dz * dz;
            if (sq < bestSq) {
                bestSq = sq;
                best = player;
            }
        }
        return best;
    }

    public BlockState getBlockState(BlockPos pos) { return blocks.getOrDefault(pos, Blocks.AIR.defaultBlockState()); }

    public BlockEntity getBlockEntity(BlockPos pos) { return blockEntities.get(pos); }

    /** Sets the block, makes its block entity, and tells the six neighbours. */
    public boolean setBlock(BlockPos pos, BlockState state) {
        blocks.put(pos, state);
        // Replaces the block entity on every call; Minecraft keeps it while the block stays the
        // same.
        blockEntities.remove(pos);
        BlockEntity blockEntity = state.getBlock().newBlockEntity(pos, state);
        if (blockEntity != null) {
            blockEntity.setLevel(this);
            blockEntities.put(pos, blockEntity);
        }
        for (Direction d : Direction.values()) {
            BlockPos neighbour = pos.relative(d);
            getBlockState(neighbour).getBlock().neighborChanged(getBlockState(neighbour), this, neighbour, state.getBlock(), null, false);
        }
        return true;
    }

    /** True beside a redstone block. */
    public boolean hasNeighborSignal(BlockPos pos) {
        // Only redstone blocks count here; Minecraft counts any signal, such as levers or powered
        // wire.
        for (Direction d : Direction.values()) {
            if (getBlockState(pos.relative(d)).is(Blocks.REDSTONE_BLOCK)) return true;
        }
        return false;
    }

    public void blockEvent(BlockPos pos, Block block, int type, int data) {
        BlockEntity blockEntity = getBlockEntity(pos);
        if (getBlockState(pos).is(block) && blockEntity != null) blockEntity.triggerEvent(type, data);
    }

    public void playSound(Player except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
        // Records the sound rather than sending it to nearby players; the except player, source,
        // volume and pitch are ignored.
        sounds.add(String.format(java.util.Locale.ROOT, "%s @ %.1f %.1f %.1f", sound.location(), x, y, z));
    }
}
