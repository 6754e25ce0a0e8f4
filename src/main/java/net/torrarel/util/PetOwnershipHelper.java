/*
 * Decides whether a player owns or is trusted by a living entity, and turns entities into NBT text
 * and back. Ownership checks branch on type: tameable animals compare their owner's UUID, foxes
 * run a chain of reflective trust lookups, and other traceable entities use an optional reflective
 * owner lookup. Each reflective call goes through findMethod. Reflective lookup and invocation
 * exceptions are caught and become null, false or an empty result. captureEntityNbt produces the
 * string that reviveEntity on the server and createPreviewEntity on the client parse back into an
 * entity.
 */
package net.torrarel.util;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;
import java.util.stream.Stream;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.TagParser;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.TraceableEntity;
import net.minecraft.world.entity.animal.fox.Fox;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.storage.TagValueOutput;

import org.jetbrains.annotations.Nullable;

/**
 * Utility helpers for pet-ownership detection and entity NBT snapshot
 * handling. Fox trust and non-tameable owner lookups go through reflection.
 */
public final class PetOwnershipHelper {
    private PetOwnershipHelper() {
    }

    // ───────────────────────────── Ownership detection ─────────────────────
    /**
     * @param enableReflection when false, skip the reflective owner lookup
     *                         (e.g. {@code getOwnerUuid}) for TraceableEntity
     *                         types that are neither tameable nor foxes.
     */
    public static boolean isOwnedTameable(LivingEntity entity, Player player, boolean enableReflection) {
        // Both conditions must hold: an animal that is not tame gives false even when it still
        // holds an owner, and a missing owner also gives false.
        if (entity instanceof TamableAnimal tameable) {
            Entity owner = tameable.getOwner();
            return tameable.isTame() && owner != null && player.getUUID().equals(owner.getUUID());
        }
        if (entity instanceof Fox fox) {
            return isTrustedFox(fox, player);
        }
        // Only entities that are neither TamableAnimal nor Fox reach this point. With reflection
        // disabled, readOwnerUuid returns null, so the answer is false.
        if (entity instanceof TraceableEntity) {
            UUID ownerUuid = readOwnerUuid(entity, enableReflection);
            return ownerUuid != null && ownerUuid.equals(player.getUUID());
        }
        return false;
    }

    /**
     * Tries three sources in order and returns the first UUID found: plain UUID entries of the
     * trusted list, then UUIDs read from trusted-entity references, then getTrustedUuid at indexes
     * 0 and 1. Returns null when none of them yields a value.
     */
    @Nullable
    public static UUID getFirstFoxTrustedUuid(Fox fox) {
        // The list's element type is unknown, so entries that are not UUIDs are skipped rather
        // than cast.
        Optional<UUID> direct = trustedFoxList(fox).stream()
                .filter(UUID.class::isInstance)
                .map(UUID.class::cast)
                .findFirst();
        if (direct.isPresent()) {
            return direct.get();
        }

        Optional<UUID> lazy =
                streamTrustedFoxRefs(fox).map(PetOwnershipHelper::extractLazyEntityReferenceUuid).filter(Objects::nonNull).findFirst();
        if (lazy.isPresent()) {
            return lazy.get();
        }

        // Only indexes 0 and 1 are tried. A null result at index 0 moves on to index 1.
        for (int index = 0; index < 2; index++) {
            UUID uuid = invokeTrustedUuid(fox, index);
            if (uuid != null) {
                return uuid;
            }
        }
        return null;
    }

    /**
     * Invokes the first name that resolves to a method taking one UUID, and stops after the first
     * call that does not throw. If neither name resolves or both calls throw, the method returns
     * silently.
     */
    public static void applyFoxTrust(Fox fox, UUID playerUuid) {
        for (String methodName : new String[]{"addTrustedUuid", "method_18420"}) {
            Method method = findMethod(fox.getClass(), methodName, UUID.class);
            if (method == null) {
                continue;
            }
            try {
                method.invoke(fox, playerUuid);
                return;
            } catch (ReflectiveOperationException ignored) {
            }
        }
    }

    // ───────────────────────────── NBT snapshot ────────────────────────────
    public static String captureEntityNbt(LivingEntity entity) {
        try {
            HolderLookup.Provider registries = entity.level().registryAccess();
            TagValueOutput view = TagValueOutput.createWithContext(ProblemReporter.DISCARDING, registries);
            // The TagValueOutput is bound to the level's registries and discards problem reports,
            // so save errors do not surface here.
            entity.save(view);
            CompoundTag nbt = view.buildResult();
            // The type key is written as id because the load path in reviveEntity and
            // createPreviewEntity reads the entity type from the tag.
            nbt.putString("id", BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType()).toString());
            // Motion, fall and hurt state are stripped from the snapshot. Health is stripped too,
            // so a reloaded entity keeps whatever health it is created with rather than the saved
            // value.
            for (String key : new String[]{"FallDistance", "Motion", "HurtByTimestamp", "HurtTime", "DeathTime", "Health"}) {
                nbt.remove(key);
            }
            return nbt.toString();
        } catch (Throwable throwable) {
            // Any Throwable, Errors included, yields an empty string instead of a partial
            // snapshot.
            return "";
        }
    }

    /**
     * Parses snapshot text and loads the entity together with its saved passengers into the given
     * server level, using the COMMAND spawn reason. The identity callback passes each loaded
     * entity through unchanged. Returns null on any parse or load failure.
     */
    public static Entity reviveEntity(String savedNbt, ServerLevel world) {
        try {
            CompoundTag nbt = TagParser.parseCompoundFully(savedNbt);
            return EntityType.loadEntityRecursive(nbt, world, EntitySpawnReason.COMMAND, entity -> entity);
        } catch (Throwable throwable) {
            return null;
        }
    }

    /**
     * Client-side preview reconstruction: builds the saved entity from its NBT
     * with gravity, sound and damage disabled. Returns null on any failure or
     * when the loaded entity is not a {@link LivingEntity}.
     */
    public static LivingEntity createPreviewEntity(String savedNbt, ClientLevel world) {
        try {
            CompoundTag nbt = TagParser.parseCompoundFully(savedNbt);
            Entity entity = EntityType.loadEntityRecursive(nbt, world, EntitySpawnReason.COMMAND, e -> e);
            // A snapshot that loads as a non-living entity yields null; the loaded entity is
            // simply not returned.
            if (!(entity instanceof LivingEntity living)) {
                return null;
            }
            living.setNoGravity(true);
            living.setSilent(true);
            living.setInvulnerable(true);
            return living;
        } catch (Throwable ignored) {
            return null;
        }
    }

    // ───────────────────────────── Internal helpers ────────────────────────
    private static boolean isTrustedFox(Fox fox, Player player) {
        UUID playerUuid = player.getUUID();
        // A false result only means no canTrust variant answered true, so the trusted-list checks
        // below still run.
        boolean canTrust = invokeFoxCanTrust(fox, player, playerUuid);
        if (canTrust) {
            return true;
        }

        // Player matches are checked first against plain UUID entries, then against UUIDs resolved
        // from trusted-entity references.
        for (Object trusted : trustedFoxList(fox)) {
            if (trusted instanceof UUID uuid && playerUuid.equals(uuid)) {
                return true;
            }
        }
        return streamTrustedFoxRefs(fox).map(PetOwnershipHelper::extractLazyEntityReferenceUuid).filter(Objects::nonNull).anyMatch(playerUuid::equals);
    }

    /**
     * Returns an empty list when getTrustedUuids is absent, throws, or returns something other
     * than a List. Elements are not type-checked here, so callers filter for UUID themselves.
     */
    private static List<?> trustedFoxList(Fox fox) {
        Method method = findMethod(fox.getClass(), "getTrustedUuids");
        if (method == null) {
            return List.of();
        }
        try {
            Object value = method.invoke(fox);
            if (value instanceof List<?> list) {
                return list;
            }
        } catch (ReflectiveOperationException ignored) {
        }
        return List.of();
    }

    /**
     * For each name, a LivingEntity parameter is tried before a UUID parameter. A false or null
     * result falls through to the next attempt, so up to four calls can be made.
     */
    private static boolean invokeFoxCanTrust(Fox fox, Player player, UUID playerUuid) {
        for (String methodName : new String[]{"canTrust", "method_18428"}) {
            Boolean result = invokeBooleanMethod(fox, methodName, LivingEntity.class, player);
            if (Boolean.TRUE.equals(result)) {
                return true;
            }
            result = invokeBooleanMethod(fox, methodName, UUID.class, playerUuid);
            if (Boolean.TRUE.equals(result)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the stream from the first name that resolves and yields a Stream, otherwise an empty
     * stream. A stream can be consumed only once, so every caller fetches a fresh one.
     */
    private static Stream<?> streamTrustedFoxRefs(Fox fox) {
        for (String methodName : new String[]{"getTrustedEntities", "method_66293"}) {
            Method method = findMethod(fox.getClass(), methodName);
            if (method == null) {
                continue;
            }
            try {
                Object value = method.invoke(fox);
                if (value instanceof Stream<?> stream) {
                    return stream;
                }
            } catch (ReflectiveOperationException ignored) {
            }
        }
        return Stream.empty();
    }

    /**
     * Returns null when the method is absent or throws, and also when it returns a non-UUID value,
     * null included.
     */
    private static UUID invokeTrustedUuid(Fox fox, int index) {
        Method method = findMethod(fox.getClass(), "getTrustedUuid", int.class);
        if (method == null) {
            return null;
        }
        try {
            Object value = method.invoke(fox, index);
            return value instanceof UUID uuid ? uuid : null;
        } catch (ReflectiveOperationException ignored) {
            return null;
        }
    }

    /**
     * The reference's class is unknown, so two no-argument getter names are tried on its runtime
     * class. The first one that returns a UUID wins.
     */
    private static UUID extractLazyEntityReferenceUuid(Object ref) {
        if (ref == null) {
            return null;
        }
        for (String methodName : new String[]{"getUuid", "method_66263"}) {
            Method method = findMethod(ref.getClass(), methodName);
            if (method == null) {
                continue;
            }
            try {
                Object value = method.invoke(ref);
                if (value instanceof UUID uuid) {
                    return uuid;
                }
            } catch (ReflectiveOperationException ignored) {
            }
        }
        return null;
    }

    /**
     * Lookups run in order and the first non-null result is returned. For example, if getOwnerUuid
     * is absent and getOwnerUUID returns a UUID, that UUID is returned and getOwner is never
     * called.
     */
    private static UUID readOwnerUuid(LivingEntity entity, boolean enableReflection) {
        if (!enableReflection) {
            return null;
        }
        UUID ownerUuid = invokeOwnerUuid(entity, "getOwnerUuid");
        if (ownerUuid != null) {
            return ownerUuid;
        }
        ownerUuid = invokeOwnerUuid(entity, "getOwnerUUID");
        if (ownerUuid != null) {
            return ownerUuid;
        }
        Entity owner = invokeOwnerEntity(entity, "getOwner");
        if (owner != null) {
            return owner.getUUID();
        }
        return null;
    }

    /**
     * Looks up a no-argument method by name on the runtime class. Only a UUID result is accepted;
     * anything else, or a failed call, gives null.
     */
    private static UUID invokeOwnerUuid(LivingEntity entity, String methodName) {
        Method method = findMethod(entity.getClass(), methodName);
        if (method == null) {
            return null;
        }
        try {
            Object result = method.invoke(entity);
            return result instanceof UUID uuid ? uuid : null;
        } catch (ReflectiveOperationException ignored) {
            return null;
        }
    }

    /**
     * Same pattern as invokeOwnerUuid, except that only an Entity result is accepted and the
     * caller reads its UUID.
     */
    private static Entity invokeOwnerEntity(LivingEntity entity, String methodName) {
        Method method = findMethod(entity.getClass(), methodName);
        if (method == null) {
            return null;
        }
        try {
            Object result = method.invoke(entity);
            return result instanceof Entity owner ? owner : null;
        } catch (ReflectiveOperationException ignored) {
            return null;
        }
    }

    /**
     * Returns a boxed Boolean so three outcomes stay distinct: true, false, or null when the
     * method is missing, throws, or returns a non-Boolean.
     */
    private static Boolean invokeBooleanMethod(Object target, String methodName, Class<?> paramType, Object arg) {
        Method method = findMethod(target.getClass(), methodName, paramType);
        if (method == null) {
            return null;
        }
        try {
            Object result = method.invoke(target, arg);
            return result instanceof Boolean value ? value : null;
        } catch (ReflectiveOperationException ignored) {
            return null;
        }
    }

    /**
     * getMethod finds public methods, including inherited ones. getDeclaredMethod then finds
     * non-public methods declared directly on the given class, but not inherited non-public ones.
     * setAccessible allows non-public matches to be invoked. Returns null when neither lookup
     * matches.
     */
    private static Method findMethod(Class<?> type, String name, Class<?>... parameterTypes) {
        try {
            Method method = type.getMethod(name, parameterTypes);
            method.setAccessible(true);
            return method;
        } catch (ReflectiveOperationException ignored) {
        }
        try {
            Method method = type.getDeclaredMethod(name, parameterTypes);
            method.setAccessible(true);
            return method;
        } catch (ReflectiveOperationException ignored) {
            return null;
        }
    }
}
