/*
 * Implements a placeable bell item whose use gathers every entity carrying the configured tag and
 * teleports it to the ringer, with a cooldown, ordering, a count cap, particles, sounds and an
 * advancement. Targets come from a box scan of the world. For server players they are merged with
 * owner registry records, which may be found by loading the pet's last known chunks or rebuilt
 * from saved data. Per-player scan results are cached for a few ticks in a static map keyed by
 * player UUID, next to a static map of last recall ticks that use writes after each server-side
 * recall. The public recallPets overloads accept a null user and a redstone flag, and
 * recallSinglePet moves one entity with a per-entity animation.
 */
package net.torrarel.item;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.npc.wanderingtrader.WanderingTrader;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.torrarel.TorraRel;
import net.torrarel.component.TorraRelComponents;
import net.torrarel.config.TorraRelConfig;
import net.torrarel.registry.PetRegistry;
import net.torrarel.util.PetOwnershipHelper;

/**
 * Placement comes from BlockItem; this class adds ringing on use and the range tooltip.
 */
public class TorraRelItem extends BlockItem {
    /**
     * Only these namespaced ids are selectable; resolveParticle normalises config strings to these
     * keys and maps anything else to hearts.
     */
    private static final Map<String, ParticleOptions> PARTICLE_PRESETS = Map.ofEntries(
        Map.entry("minecraft:heart", ParticleTypes.HEART),
        Map.entry("minecraft:happy_villager", ParticleTypes.HAPPY_VILLAGER),
        Map.entry("minecraft:note", ParticleTypes.NOTE),
        Map.entry("minecraft:flame", ParticleTypes.FLAME),
        Map.entry("minecraft:soul_fire_flame", ParticleTypes.SOUL_FIRE_FLAME),
        Map.entry("minecraft:cloud", ParticleTypes.CLOUD),
        Map.entry("minecraft:enchant", ParticleTypes.ENCHANT),
        Map.entry("minecraft:crit", ParticleTypes.CRIT),
        Map.entry("minecraft:smoke", ParticleTypes.SMOKE)
    );

    /**
     * Game tick of each player's last server-side recall, written by markCooldown and read by
     * isOnCooldown.
     */
    private static final Map<UUID, Long> LAST_RECALL_TICK = new ConcurrentHashMap<>();
    /**
     * Holds runtime entity ids rather than entity objects, so a reused entry is re-resolved and
     * rechecked against the live world.
     */
    private static final Map<UUID, RecallScanCacheEntry> RECALL_SCAN_CACHE = new HashMap<>();
    /**
     * An entry stamped at tick 100 can be reused up to and including tick 106.
     */
    private static final long RECALL_SCAN_CACHE_TICKS = 6;
    /**
     * Cap on the single burst that recallPets spawns at the destination.
     */
    private static final int MAX_RECALL_PARTICLES_PER_CALL = 150;
    /**
     * Cap on each burst from spawnRecallAnimation.
     */
    private static final int MAX_TELEPORT_PARTICLES_PER_ENTITY = 24;
    /**
     * Scaled by the particle multipliers; for example a multiplier of 2.5 gives round(12 * 2.5) =
     * 30 particles.
     */
    private static final int FIXED_RECALL_BURST_BASE_COUNT = 12;
    /**
     * At 1.0 this factor leaves every intensity unchanged.
     */
    private static final double VISUAL_PARTICLE_COMPENSATION = 1.0D;

    public TorraRelItem(Block block, Properties settings) {
        super(block, settings);
    }

    @Override
    public InteractionResult use(Level world, Player user, InteractionHand hand) {
        // Seconds are turned into ticks at 20 per second, so a 3 second setting gives 60 ticks; a
        // negative setting clamps to 0 and disables the cooldown.
        ItemStack stack = user.getItemInHand(hand);
        TorraRelConfig config = TorraRelConfig.get();
        int cooldown = Math.max(0, config.recallCooldownSeconds * 20);
        if (cooldown > 0 && isOnCooldown(world, user, cooldown)) {
            return InteractionResult.FAIL;
        }
        // Only the server teleports; the client falls through to SUCCESS without moving anything.
        if (!world.isClientSide()) {
            ServerLevel serverWorld = (ServerLevel) world;
            // Rings at the player's feet with the configured range, full particle intensity and
            // volume 1.4, and tells the player the outcome.
            recallPets(serverWorld, user, new Vec3(user.getX(), user.getY(), user.getZ()), config,
                config.maxRecallDistanceBlocks, 1.0D, false,
                SoundSource.PLAYERS, 1.4f, true);
            // The cooldown starts even when no pet was moved.
            markCooldown(world, user);
            if (cooldown > 0) {
                // The vanilla cooldown on the stack uses the same tick length as the map-based
                // check above.
                user.getCooldowns().addCooldown(stack, cooldown);
            }
            grantBellUseAdvancement(user);
        }
        return InteractionResult.SUCCESS;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, TooltipDisplay display, Consumer<Component> tooltip, TooltipFlag type) {
        TorraRelConfig config = TorraRelConfig.get();
        // A negative maximum distance means unlimited, matching buildRecallBox, which then spans
        // the whole world border.
        if (config.maxRecallDistanceBlocks < 0) {
            tooltip.accept(Component.translatable("item.bell-of-companions.pet_bell.tooltip.unlimited", config.tagName)
                .withStyle(ChatFormatting.GRAY));
        } else {
            tooltip.accept(Component.translatable("item.bell-of-companions.pet_bell.tooltip", config.tagName, config.maxRecallDistanceBlocks)
                .withStyle(ChatFormatting.GRAY));
        }
    }

    /**
     * Returns empty for unparsable or unregistered ids, so callers fall back to the vanilla bell
     * sound.
     */
    private static java.util.Optional<SoundEvent> resolveSound(String soundId) {
        Identifier id = Identifier.tryParse(soundId);
        if (id == null) {
            return java.util.Optional.empty();
        }
        if (!BuiltInRegistries.SOUND_EVENT.containsKey(id)) {
            return java.util.Optional.empty();
        }
        return java.util.Optional.ofNullable(BuiltInRegistries.SOUND_EVENT.getValue(id));
    }

    /**
     * Convenience overload for non-redstone callers.
     */
    public static int recallPets(ServerLevel serverWorld, Player user, Vec3 pos, TorraRelConfig config,
                                 int range, double particleIntensity, boolean showRangeRing,
                                 SoundSource soundCategory, float bellVolume, boolean notifyPlayer) {
        return recallPets(serverWorld, user, pos, config, range, particleIntensity, showRangeRing,
            soundCategory, bellVolume, notifyPlayer, false);
    }

    /**
     * Returns how many entities were teleported after the count cap. Order: find targets, play the
     * redstone cue, sort, cap, teleport, then burst, bell and per-pet sounds, then the message.
     */
    public static int recallPets(ServerLevel serverWorld, Player user, Vec3 pos, TorraRelConfig config,
                                 int range, double particleIntensity, boolean showRangeRing,
                                 SoundSource soundCategory, float bellVolume, boolean notifyPlayer,
                                 boolean isRedstoneActivation) {
        String tagName = config.tagName;
        // Built before target lookup because the scan uses it; a negative range gives a box
        // covering the world border.
        AABB area = buildRecallBox(serverWorld, pos, range);
        boolean protectVillagers = config.protectVillagersFromRecall;
        List<Entity> pets = resolveRecallTargets(serverWorld, user, pos, range, tagName, protectVillagers, area);
        // The redstone cue plays at the bell position before any teleport and whether or not
        // targets exist.
        if (isRedstoneActivation) {
            serverWorld.playSound(null, pos.x, pos.y, pos.z, SoundEvents.BELL_RESONATE,
                SoundSource.BLOCKS, 0.8f, 1.2f);
            if (particleIntensity > 0.0D) {
                serverWorld.sendParticles(ParticleTypes.ENCHANT, pos.x, pos.y + 0.8, pos.z, 8, 0.3, 0.2, 0.3, 0.1);
            }
        }
        // Sorting a list of one or none would change nothing, so it is skipped.
        if (pets.size() > 1) {
            applyRecallSorting(pets, pos, config.recallSortOrder);
        }
        int maxPets = config.maxPetCountPerPlayer;
        // A cap of zero or less means no cap. With 7 targets, a cap of 5 and the default nearest
        // order, the 5 nearest are kept as a sublist view.
        if (maxPets > 0 && pets.size() > maxPets) {
            pets = pets.subList(0, maxPets);
            if (user != null && notifyPlayer) {
                user.sendSystemMessage(Component.translatable("item.bell-of-companions.pet_bell.limit", maxPets));
                TorraRel.LOGGER.warn("Recall limited to {} pets for player {}.", maxPets, user.getName().getString());
            }
        }
        int count = pets.size();
        double clampedIntensity = Math.max(0.0D, particleIntensity);
        // For example a config multiplier of 1.5 at intensity 1.0 gives 1.5, and below that
        // round(12 * 1.5) = 18 particles.
        double particleMultiplier = config.particleCountMultiplier * clampedIntensity * VISUAL_PARTICLE_COMPENSATION;
        for (Entity entity : pets) {
            // Any false result from teleportEntity, from the command path or the direct path,
            // leads to a plain direct teleport to the same spot.
            if (!teleportEntity(serverWorld, entity, pos, config.recallMethod)) {
                entity.teleportTo(serverWorld, pos.x(), pos.y(), pos.z(), java.util.Set.of(),
                    entity.getYRot(), entity.getXRot(), false);
            }
        }
        // One burst at the destination covers all pets; it is skipped when the multiplier is zero,
        // no pet moved, or the type is "none".
        if (particleMultiplier > 0.0D && count > 0 && !isParticleNone(config.particleType)) {
            int particles = Math.min(MAX_RECALL_PARTICLES_PER_CALL,
                (int) Math.round(FIXED_RECALL_BURST_BASE_COUNT * particleMultiplier));
            if (particles > 0) {
                serverWorld.sendParticles(resolveParticle(config.particleType),
                    pos.x(), pos.y() + 1.4, pos.z(), particles, 0.4, 0.6, 0.4, config.particleSpeed);
            }
        }
        // The bell sound plays even when nothing was recalled; its pitch is randomised between 0.9
        // and 1.1.
        if (config.playBellSound) {
            SoundEvent sound = resolveSound(config.bellSoundEvent).orElse(SoundEvents.BELL_BLOCK);
            serverWorld.playSeededSound(null, pos.x(), pos.y(), pos.z(), sound,
                soundCategory, bellVolume, 0.9f + serverWorld.getRandom().nextFloat() * 0.2f,
                serverWorld.getRandom().nextLong());
        }
        // The pets have already been moved, so each sound plays at its pet's new position near the
        // bell.
        if (config.playRecallSoundForEachPet && count > 0) {
            SoundEvent sound = resolveSound(config.bellSoundEvent).orElse(SoundEvents.BELL_BLOCK);
            float volume = (float) config.recallSoundVolume;
            for (Entity entity : pets) {
                serverWorld.playSound(null, entity.getX(), entity.getY(), entity.getZ(), sound,
                    soundCategory, volume, 1.0f);
            }
        }
        // The success message also needs verbose messages enabled and at least one pet.
        if (user != null && notifyPlayer && count > 0 && config.verboseMessages) {
            user.sendSystemMessage(Component.translatable("item.bell-of-companions.pet_bell.teleported", count));
        }
        return count;
    }

    /**
     * Plays the departure animation at the entity's current spot before moving it. Always returns
     * true, since a failed teleport falls back to a direct one.
     */
    public static boolean recallSinglePet(ServerLevel serverWorld, Entity entity, Vec3 pos,
                                          TorraRelConfig config, double particleIntensity) {
        double clampedIntensity = Math.max(0.0D, particleIntensity);
        // Uses the teleport intensity setting, not the burst multiplier that recallPets uses.
        double teleportIntensity = config.teleportParticleIntensity * clampedIntensity * VISUAL_PARTICLE_COMPENSATION;
        spawnRecallAnimation(serverWorld, entity, pos, config, teleportIntensity);
        if (!teleportEntity(serverWorld, entity, pos, config.recallMethod)) {
            entity.teleportTo(serverWorld, pos.x(), pos.y(), pos.z(), java.util.Set.of(),
                entity.getYRot(), entity.getXRot(), false);
        }
        return true;
    }

    private static ParticleOptions resolveParticle(String particleId) {
        // Null becomes empty, then the id is trimmed and lowercased; " Flame " becomes
        // "minecraft:flame" after the prefix step below.
        String normalized = particleId == null ? "" : particleId.trim().toLowerCase(Locale.ROOT);
        // Callers check isParticleNone before spawning, so "none" only reaches here from another
        // path and maps to hearts.
        if (normalized.equals("none")) {
            return ParticleTypes.HEART;
        }
        if (!normalized.contains(":")) {
            normalized = "minecraft:" + normalized;
        }
        return PARTICLE_PRESETS.getOrDefault(normalized, ParticleTypes.HEART);
    }

    private static boolean isParticleNone(String particleId) {
        // Case-insensitive and whitespace-tolerant; null does not count as none.
        return particleId != null && particleId.trim().equalsIgnoreCase("none");
    }

    private static AABB buildRecallBox(ServerLevel world, Vec3 pos, int range) {
        // Unlimited range spans the world border horizontally and the full build height
        // vertically.
        if (range < 0) {
            WorldBorder border = world.getWorldBorder();
            int worldTop = world.getMinY() + world.getHeight();
            return new AABB(border.getMinX(), world.getMinY(), border.getMinZ(),
                border.getMaxX(), worldTop, border.getMaxZ());
        }
        // A range of 0 becomes 1. For range 32 at (0, 64, 0) the cube runs from (-32, 32, -32) to
        // (32, 96, 32).
        int clamped = Math.max(1, range);
        return new AABB(pos.add(-clamped, -clamped, -clamped), pos.add(clamped, clamped, clamped));
    }

    private static void applyRecallSorting(List<Entity> pets, Vec3 center, String sortOrder) {
        // Any unrecognised order, including "nearest", falls to the nearest-first default.
        switch (sortOrder) {
            case "furthest" -> pets.sort((a, b) -> Double.compare(b.distanceToSqr(center), a.distanceToSqr(center)));
            case "random" -> Collections.shuffle(pets);
            // Groups by entity type description id, then nearest first within each type.
            case "type" -> pets.sort((a, b) -> {
                String aId = a.getType().getDescriptionId();
                String bId = b.getType().getDescriptionId();
                int typeCompare = aId.compareTo(bId);
                if (typeCompare != 0) {
                    return typeCompare;
                }
                return Double.compare(a.distanceToSqr(center), b.distanceToSqr(center));
            });
            default -> pets.sort((a, b) -> Double.compare(a.distanceToSqr(center), b.distanceToSqr(center)));
        }
    }

    /**
     * Emits particles at the entity's position and, for portals, also at the target; "none" skips
     * everything.
     */
    private static void spawnRecallAnimation(ServerLevel world, Entity entity, Vec3 target, TorraRelConfig config,
                                             double teleportIntensity) {
        String animation = config.recallAnimationType;
        if ("none".equals(animation)) {
            return;
        }
        double x = entity.getX();
        // Centers the burst on mid-height of the bounding box.
        double y = entity.getY() + entity.getBbHeight() * 0.5;
        double z = entity.getZ();
        // Clamped to 1 through 24; intensity 0.5 gives round(6) = 6, and intensity 0 still gives
        // 1.
        int count = Math.min(MAX_TELEPORT_PARTICLES_PER_ENTITY,
            Math.max(1, (int) Math.round(FIXED_RECALL_BURST_BASE_COUNT * teleportIntensity)));
        double spread = 0.3;
        switch (animation) {
            case "portal" -> world.sendParticles(ParticleTypes.PORTAL, x, y, z, count, spread, 0.4, spread, 0.1);
            case "smoke" -> world.sendParticles(ParticleTypes.SMOKE, x, y, z, count, spread, 0.4, spread, 0.02);
            case "poof" -> world.sendParticles(ParticleTypes.POOF, x, y, z, count, spread, 0.4, spread, 0.02);
            default -> {
                // Any other animation name uses the configured particle, unless that is "none".
                if (!isParticleNone(config.particleType)) {
                    world.sendParticles(resolveParticle(config.particleType), x, y, z, count, spread, 0.4, spread, config.particleSpeed);
                }
            }
        }
        // Only portal adds a second, smaller burst at the destination, based on 10 rather than 12.
        if ("portal".equals(animation)) {
            int targetCount = Math.min(MAX_TELEPORT_PARTICLES_PER_ENTITY,
                Math.max(1, (int) Math.round(10 * teleportIntensity)));
            world.sendParticles(ParticleTypes.PORTAL, target.x(), target.y() + 0.6, target.z(),
                targetCount, 0.3, 0.4, 0.3, 0.1);
        }
    }

    /**
     * Returns the entities to recall. With no user it only scans the box, skipping the cache and
     * registry. With a user, it reuses that player's cached ids when every key still matches,
     * otherwise scans, merges registry pets and caches the result.
     */
    private static List<Entity> resolveRecallTargets(ServerLevel serverWorld, Player user, Vec3 center, int range,
                                                     String tagName, boolean protectVillagers, AABB area) {
        if (user == null) {
            return scanRecallTargets(serverWorld, area, tagName, protectVillagers);
        }
        long nowTick = serverWorld.getGameTime();
        RecallScanCacheEntry cached = RECALL_SCAN_CACHE.get(user.getUUID());
        // An entry stamped later than the current tick is not reused; the center may move by at
        // most one block, since the squared distance must stay at or below 1.
        if (cached != null
            && cached.serverTick <= nowTick && cached.serverTick + RECALL_SCAN_CACHE_TICKS >= nowTick
            && cached.range == range
            && cached.protectVillagers == protectVillagers
            && cached.tagName.equals(tagName)
            && cached.tagVersion == TorraRel.currentPetTagVersion()
            && cached.dimension.equals(serverWorld.dimension().identifier())
            && cached.center.distanceToSqr(center) <= 1.0D) {
            ArrayList<Entity> reused = new ArrayList<>(cached.entityIds.length);
            // Cached ids may now point at unloaded, untagged or reassigned entities, so each is
            // looked up and checked again, and the list can shrink.
            for (int entityId : cached.entityIds) {
                Entity entity = serverWorld.getEntity(entityId);
                if (entity != null
                    && isTagged(entity, tagName)
                    && (!protectVillagers || (!(entity instanceof Villager) && !(entity instanceof WanderingTrader)))) {
                    reused.add(entity);
                }
            }
            return reused;
        }
        List<Entity> scanned = scanRecallTargets(serverWorld, area, tagName, protectVillagers);
        if (user instanceof ServerPlayer serverPlayer) {
            mergeRegistryRecallTargets(serverPlayer, center, range, tagName, protectVillagers, scanned);
        }
        // The ids include registry-merged pets, so a cache hit within the window finds them too.
        int[] ids = new int[scanned.size()];
        for (int i = 0; i < scanned.size(); i++) {
            ids[i] = scanned.get(i).getId();
        }
        RECALL_SCAN_CACHE.put(user.getUUID(), new RecallScanCacheEntry(nowTick, center, range, protectVillagers,
            tagName, TorraRel.currentPetTagVersion(), serverWorld.dimension().identifier(), ids));
        return scanned;
    }

    /**
     * Adds the player's registered pets that the scan missed, skipping untagged or dead records
     * and UUIDs already present. It appends to the given list in place, so later sorting reorders
     * them with the scanned ones.
     */
    private static void mergeRegistryRecallTargets(ServerPlayer player, Vec3 center, int range,
                                                   String tagName, boolean protectVillagers,
                                                   List<Entity> targets) {
        MinecraftServer server = player.level().getServer();
        if (server == null) {
            return;
        }
        PetRegistry registry = PetRegistry.get(server);
        java.util.Set<UUID> seen = new java.util.HashSet<>();
        for (Entity target : targets) {
            seen.add(target.getUUID());
        }
        for (PetRegistry.PetRecord record : registry.getOwnerRecords(player.getUUID())) {
            if (!record.tagged || record.dead || seen.contains(record.petUuid)) {
                continue;
            }
            if (!isRecordWithinRange(player, center, range, record)) {
                continue;
            }
            // A live entity in its last dimension wins; only when none is found is the pet rebuilt
            // from saved data.
            Entity candidate = tryLoadRecallTarget(server, record);
            if (candidate == null) {
                candidate = tryRecallTargetFromNbt(player, center, record, tagName);
            }
            if (candidate == null || !isTagged(candidate, tagName)) {
                continue;
            }
            if (protectVillagers && (candidate instanceof Villager || candidate instanceof WanderingTrader)) {
                continue;
            }
            targets.add(candidate);
            seen.add(candidate.getUUID());
        }
    }

    private static boolean isRecordWithinRange(ServerPlayer player, Vec3 center, int range,
                                               PetRegistry.PetRecord record) {
        // Unlimited range accepts records from any dimension.
        if (range < 0) {
            return true;
        }
        if (record.lastDimension == null || record.lastDimension.isBlank()) {
            return false;
        }
        // Compares against the player's current dimension, not the bell's.
        String currentDimension = player.level().dimension().identifier().toString();
        if (!currentDimension.equals(record.lastDimension)) {
            return false;
        }
        double dx = center.x() - record.lastX;
        double dy = center.y() - record.lastY;
        double dz = center.z() - record.lastZ;
        // A sphere of radius max(1, range), unlike the cubic scan box. With range 10, a record
        // offset by (8, 0, 8) has 128 > 100 and is excluded although the cube contains it.
        double maxDistance = Math.max(1, range);
        return dx * dx + dy * dy + dz * dz <= maxDistance * maxDistance;
    }

    private static Entity tryRecallTargetFromNbt(ServerPlayer player, Vec3 center,
                                                 PetRegistry.PetRecord record, String tagName) {
        // Only records with saved data can be rebuilt.
        if (record.savedNbt == null || record.savedNbt.isBlank()) {
            return null;
        }
        ServerLevel playerWorld = player.level();
        Entity revived = PetOwnershipHelper.reviveEntity(record.savedNbt, playerWorld);
        // A rebuilt entity that is not living is neither spawned nor returned.
        if (revived instanceof LivingEntity living) {
            // Restoring the record's UUID makes later registry and UUID lookups match this entity.
            living.setUUID(record.petUuid);
            living.snapTo(center.x(), center.y(), center.z(), player.getYRot(), player.getXRot());
            // Ensure entity is not in death state and has positive health
            living.deathTime = 0;
            living.hurtTime = 0;
            living.fallDistance = 0;
            living.setDeltaMovement(0, 0, 0);
            // For example a maximum of 20 restores 10 health; a maximum of 1 still gets 1.
            if (!Float.isFinite(living.getHealth()) || living.getHealth() <= 0.0F) {
                living.setHealth(Math.max(1.0F, living.getMaxHealth() * 0.5F));
            }
            // Both tag forms are set so isTagged accepts the entity.
            if (!living.entityTags().contains(tagName)) {
                living.addTag(tagName);
            }
            TorraRelComponents.setTag(living, tagName);
            playerWorld.addFreshEntity(living);
            return living;
        }
        return null;
    }

    /**
     * Looks for the pet in its recorded dimension: first by UUID, then after loading the 3 by 3
     * chunk square around its last position, checking again after each chunk.
     */
    private static Entity tryLoadRecallTarget(MinecraftServer server, PetRegistry.PetRecord record) {
        if (record.lastDimension == null || record.lastDimension.isBlank()) {
            return null;
        }
        Identifier dimId = Identifier.tryParse(record.lastDimension);
        if (dimId == null) {
            return null;
        }
        ResourceKey<Level> targetKey = ResourceKey.create(Registries.DIMENSION, dimId);
        ServerLevel targetWorld = server.getLevel(targetKey);
        if (targetWorld == null) {
            return null;
        }
        Entity direct = targetWorld.getEntity(record.petUuid);
        if (direct != null) {
            return direct;
        }
        // Flooring before the shift keeps negative coordinates in the right chunk: -0.5 floors to
        // -1, then -1 >> 4 = -1, while 37.2 gives 37 >> 4 = 2.
        int centerChunkX = ((int) Math.floor(record.lastX)) >> 4;
        int centerChunkZ = ((int) Math.floor(record.lastZ)) >> 4;
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                targetWorld.getChunk(centerChunkX + dx, centerChunkZ + dz);
                Entity candidate = targetWorld.getEntity(record.petUuid);
                if (candidate != null) {
                    return candidate;
                }
            }
        }
        return null;
    }

    /**
     * Returns tagged entities of any class inside the box, leaving out villagers and wandering
     * traders when protection is on.
     */
    private static List<Entity> scanRecallTargets(ServerLevel serverWorld, AABB area, String tagName, boolean protectVillagers) {
        return serverWorld.getEntitiesOfClass(Entity.class, area, entity -> {
            if (!isTagged(entity, tagName)) {
                return false;
            }
            if (protectVillagers) {
                return !(entity instanceof Villager) && !(entity instanceof WanderingTrader);
            }
            return true;
        });
    }

    private static boolean teleportEntity(ServerLevel world, Entity entity, Vec3 pos, String method) {
        // Any method other than "command" (case-insensitive) teleports directly and returns the
        // result of teleportTo.
        if (!"command".equalsIgnoreCase(method)) {
            return entity.teleportTo(world, pos.x(), pos.y(), pos.z(), java.util.Set.of(),
                entity.getYRot(), entity.getXRot(), false);
        }
        // Locale.ROOT keeps a dot as the decimal separator; position uses three decimals and
        // rotation two.
        String command = String.format(Locale.ROOT,
            "execute in %s run tp %s %.3f %.3f %.3f %.2f %.2f",
            world.dimension().identifier(), entity.getStringUUID(),
            pos.x(), pos.y(), pos.z(), entity.getYRot(), entity.getXRot());
        // Runs from the server's command source with output suppressed. It returns true whenever
        // execution does not throw, however many entities the command moved; any exception returns
        // false so the caller falls back.
        try {
            world.getServer().getCommands().getDispatcher()
                .execute(command, world.getServer().createCommandSourceStack().withSuppressedOutput());
            return true;
        } catch (Exception ignored) {
            return false;
        }
    }

    private static boolean isTagged(Entity entity, String tagName) {
        // The vanilla scoreboard tag is checked first; only living entities can also match through
        // the attached component.
        if (entity.entityTags().contains(tagName)) {
            return true;
        }
        if (entity instanceof LivingEntity living) {
            return TorraRelComponents.isTagged(living, tagName);
        }
        return false;
    }

    private static boolean isOnCooldown(Level world, Player user, int cooldownTicks) {
        // A zero or negative length never blocks, and a player with no recorded recall is free.
        if (cooldownTicks <= 0) {
            return false;
        }
        Long lastTick = LAST_RECALL_TICK.get(user.getUUID());
        if (lastTick == null) {
            return false;
        }
        // For example, if the last recall was at tick 100 with a 60 tick cooldown, the bell is
        // blocked until tick 160. A tick later than now was marked in another world and is ignored.
        long elapsed = world.getGameTime() - lastTick;
        return elapsed >= 0 && elapsed < cooldownTicks;
    }

    private static void markCooldown(Level world, Player user) {
        // Stores the game time of the world used, which isOnCooldown later compares against.
        LAST_RECALL_TICK.put(user.getUUID(), world.getGameTime());
    }

    private static void grantBellUseAdvancement(Player user) {
        // Only server players hold advancement progress.
        if (!(user instanceof ServerPlayer serverPlayer)) {
            return;
        }
        Identifier id = Identifier.fromNamespaceAndPath("bell-of-companions", "pet_bell_use");
        MinecraftServer server = serverPlayer.level().getServer();
        if (server == null) {
            return;
        }
        // A missing advancement is silently skipped.
        net.minecraft.advancements.AdvancementHolder advancement = server.getAdvancements().get(id);
        if (advancement == null) {
            return;
        }
        var progress = serverPlayer.getAdvancements().getOrStartProgress(advancement);
        // Awarding every remaining criterion completes the advancement on first use; once complete
        // the loop has nothing left to award.
        for (String criterion : progress.getRemainingCriteria()) {
            serverPlayer.getAdvancements().award(advancement, criterion);
        }
    }

    /**
     * Cache key fields plus the runtime entity ids, which are only meaningful in the dimension
     * they were scanned in.
     */
    private record RecallScanCacheEntry(long serverTick, Vec3 center, int range, boolean protectVillagers,
                                        String tagName, long tagVersion, Identifier dimension,
                                        int[] entityIds) {
    }
}
