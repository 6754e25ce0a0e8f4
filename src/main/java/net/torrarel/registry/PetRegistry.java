/*
 * Keeps one JSON-backed registry of pet records per server, keyed by pet UUID, holding owner,
 * type, last position, tag and death state and a captured NBT string. get creates an instance
 * lazily, moves an older file from the plain data folder into the namespaced folder, then loads
 * it. Each mutating method runs under the instance lock, changes the in-memory map, then calls
 * markDirty, which prunes to the configured size and rewrites the whole file. Readers get copies
 * of records, not the live objects. Loading and importing accept several JSON layouts and alias
 * field names, while writing uses one fixed layout.
 */
package net.torrarel.registry;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraft.world.phys.AABB;
import net.torrarel.TorraRel;
import net.torrarel.component.TorraRelComponents;
import net.torrarel.config.TorraRelConfig;
import net.torrarel.util.PetOwnershipHelper;

public final class PetRegistry {
    /**
     * Shared by disk writes and backup exports, so both produce the same indented JSON.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final String FILE_NAME = "bell_of_companions_pet_registry.json";
    private static final String DATA_NAMESPACE = "bell-of-companions";

    /**
     * Weak keys let an entry go once its server object is no longer reachable; the synchronized
     * wrapper also runs computeIfAbsent under its lock, so two threads asking for the same server
     * get one instance.
     */
    private static final Map<MinecraftServer, PetRegistry> INSTANCES = Collections.synchronizedMap(new WeakHashMap<>());

    private final MinecraftServer server;
    private final Path filePath;
    /**
     * The old location directly under the world's data folder, read only by the one-time
     * migration.
     */
    private final Path legacyFilePath;

    /**
     * Live records, touched only inside synchronized methods of this instance; public getters hand
     * out copies so callers cannot change these objects.
     */
    private final Map<UUID, PetRecord> records = new HashMap<>();
    /**
     * Set by markDirty and cleared only after a successful write, so it stays true only when the
     * last save failed.
     */
    private boolean dirty;

    private PetRegistry(MinecraftServer server) {
        this.server = server;
        // Both paths sit under the world's data directory, the new one in a namespace subfolder.
        Path dataDir = server.getWorldPath(LevelResource.ROOT).resolve("data");
        this.filePath = dataDir.resolve(DATA_NAMESPACE).resolve(FILE_NAME);
        this.legacyFilePath = dataDir.resolve(FILE_NAME);
        // Migration must run before loading, otherwise a world that has only the legacy file would
        // load as empty.
        migrateLegacyFileIfNeeded();
        loadFromDisk();
    }

    private void migrateLegacyFileIfNeeded() {
        // Moves only when the new file is missing and the legacy one exists, so an existing new
        // file is never overwritten by this step.
        if (Files.exists(this.filePath) || !Files.exists(this.legacyFilePath)) {
            return;
        }
        try {
            Files.createDirectories(this.filePath.getParent());
            Files.move(this.legacyFilePath, this.filePath, StandardCopyOption.REPLACE_EXISTING);
            TorraRel.LOGGER.info("Migrated pet registry from {} to {}", this.legacyFilePath, this.filePath);
        } catch (IOException ex) {
            // On failure the legacy file stays where it is and loading then finds no new file,
            // giving an empty registry for this run.
            TorraRel.LOGGER.warn("Failed migrating pet registry from {} to {}", this.legacyFilePath, this.filePath, ex);
        }
    }

    public static PetRegistry get(MinecraftServer server) {
        return INSTANCES.computeIfAbsent(server, PetRegistry::new);
    }

    /**
     * Removing first means a later get for the same server builds a fresh instance that reloads
     * from disk; flush writes only if the last save failed.
     */
    public static void onServerStopped(MinecraftServer server) {
        PetRegistry registry = INSTANCES.remove(server);
        if (registry != null) {
            registry.flush();
        }
    }

    /**
     * Creates or refreshes the record from the live entity and saves at once; see
     * upsertFromEntityInternal for which fields are overwritten.
     */
    public synchronized void upsertFromEntity(ServerPlayer owner, LivingEntity entity, boolean tagged) {
        upsertFromEntityInternal(owner, entity, tagged);
        markDirty();
    }

    /**
     * Works without a live entity: a missing record is created with default name and type.
     * Untagging clears the dead flag but leaves the death position and time as they were, and the
     * new last-seen time moves the record to the back of the pruning order.
     */
    public synchronized void setTagged(UUID ownerUuid, UUID petUuid, boolean tagged) {
        PetRecord record = this.records.get(petUuid);
        if (record == null) {
            record = new PetRecord(petUuid, ownerUuid);
            this.records.put(petUuid, record);
        }
        record.ownerUuid = ownerUuid;
        record.tagged = tagged;
        if (!tagged) {
            record.dead = false;
        }
        record.lastSeenEpochMs = System.currentTimeMillis();
        markDirty();
    }

    /**
     * Entities without a record are ignored. The NBT is captured at death so the pet can be
     * rebuilt later; the record is also untagged, which makes it a first candidate for pruning.
     */
    public synchronized void markDeath(LivingEntity entity) {
        PetRecord record = this.records.get(entity.getUUID());
        if (record == null) {
            return;
        }
        record.savedNbt = PetOwnershipHelper.captureEntityNbt(entity);
        record.dead = true;
        record.tagged = false;
        record.lastDeathEpochMs = System.currentTimeMillis();
        record.lastDeathDimension = entity.level().dimension().identifier().toString();
        record.lastDeathX = entity.getX();
        record.lastDeathY = entity.getY();
        record.lastDeathZ = entity.getZ();
        markDirty();
    }

    /**
     * Saves only when something was actually removed, so removing an unknown UUID costs no disk
     * write.
     */
    public synchronized void remove(UUID petUuid) {
        if (this.records.remove(petUuid) != null) {
            markDirty();
        }
    }

    /**
     * Clears the death flag and every death detail but keeps savedNbt and the tag state, so the
     * stored NBT remains available after reviving.
     */
    public synchronized void revive(UUID petUuid) {
        PetRecord record = this.records.get(petUuid);
        if (record == null) {
            return;
        }
        record.dead = false;
        record.lastDeathEpochMs = 0L;
        record.lastDeathDimension = "";
        record.lastDeathX = 0;
        record.lastDeathY = 0;
        record.lastDeathZ = 0;
        markDirty();
    }

    /**
     * Returns the new pinned state, or false when the record is missing or owned by someone else,
     * so a false result alone cannot tell an unpin from a refusal.
     */
    public synchronized boolean togglePinned(UUID ownerUuid, UUID petUuid) {
        PetRecord record = this.records.get(petUuid);
        if (record == null || !ownerUuid.equals(record.ownerUuid)) {
            return false;
        }
        record.pinned = !record.pinned;
        markDirty();
        return record.pinned;
    }

    public synchronized List<PetRecord> getOwnerRecords(UUID ownerUuid) {
        ArrayList<PetRecord> list = new ArrayList<>();
        for (PetRecord record : this.records.values()) {
            if (ownerUuid.equals(record.ownerUuid)) {
                list.add(record.copy());
            }
        }
        // Sorted by name with natural, case-sensitive String order; a null name counts as empty
        // and therefore sorts first.
        list.sort(Comparator.comparing(r -> r.name == null ? "" : r.name));
        return list;
    }

    public synchronized PetRecord getRecord(UUID petUuid) {
        PetRecord record = this.records.get(petUuid);
        return record == null ? null : record.copy();
    }

    public synchronized Collection<PetRecord> allRecords() {
        ArrayList<PetRecord> out = new ArrayList<>(this.records.size());
        for (PetRecord value : this.records.values()) {
            out.add(value.copy());
        }
        return out;
    }

    public synchronized int size() {
        return this.records.size();
    }

    public synchronized int taggedCount() {
        int count = 0;
        for (PetRecord record : this.records.values()) {
            if (record.tagged) {
                count++;
            }
        }
        return count;
    }

    /**
     * Counts records missing an owner or with a blank type; records read from disk always have an
     * owner, so these can come only from in-memory updates.
     */
    public synchronized int invalidRecordCount() {
        int invalid = 0;
        for (PetRecord record : this.records.values()) {
            if (record.ownerUuid == null || record.typeId == null || record.typeId.isBlank()) {
                invalid++;
            }
        }
        return invalid;
    }

    /**
     * Scans every loaded non-player entity in every level and returns how many records it created
     * or changed; a null owner or blank tag name returns 0 without scanning.
     */
    public synchronized int backfillOwnerTaggedPets(ServerPlayer owner, String tagName, boolean reflectionChecks) {
        if (owner == null || isBlank(tagName)) {
            return 0;
        }
        UUID ownerUuid = owner.getUUID();
        int changed = 0;

        for (ServerLevel world : this.server.getAllLevels()) {
            WorldBorder border = world.getWorldBorder();
            // Top of the build range, e.g. a minimum Y of -64 and height 384 give 320.
            int worldTop = world.getMinY() + world.getHeight();
            // The box spans the whole world border horizontally and the full build height, so
            // every loaded entity inside the border is considered.
            AABB area = new AABB(
                border.getMinX(),
                world.getMinY(),
                border.getMinZ(),
                border.getMaxX(),
                worldTop,
                border.getMaxZ()
            );
            List<LivingEntity> entities = world.getEntitiesOfClass(LivingEntity.class, area, candidate -> !(candidate instanceof Player));
            for (LivingEntity entity : new ArrayList<>(entities)) {
                UUID petUuid = entity.getUUID();
                // A dead entity with a record is recorded as a death if the record still says
                // tagged or not dead; a record already marked dead and untagged is left alone, so
                // repeated scans do not count it again.
                if (!entity.isAlive()) {
                    PetRecord deadRecord = this.records.get(petUuid);
                    if (deadRecord != null && (deadRecord.tagged || !deadRecord.dead)) {
                        // markDeath already saves on its own; the count still rises so the return
                        // value includes deaths.
                        markDeath(entity);
                        changed++;
                    }
                    continue;
                }
                if (!isTagged(entity, tagName)) {
                    continue;
                }
                // Only pets whose ownership check for this owner passes are backfilled, even when
                // they carry the tag.
                if (!PetOwnershipHelper.isOwnedTameable(entity, owner, reflectionChecks)) {
                    continue;
                }

                PetRecord existing = this.records.get(petUuid);
                // A record is rewritten only when it is missing, belongs to another owner, is
                // untagged, or lacks name, type or dimension; a complete record for this owner is
                // skipped and its last-seen time is not refreshed.
                boolean needsUpdate = (existing == null)
                    || !ownerUuid.equals(existing.ownerUuid)
                    || !existing.tagged
                    || isBlank(existing.name)
                    || isBlank(existing.typeId)
                    || isBlank(existing.lastDimension);
                if (!needsUpdate) {
                    continue;
                }
                upsertFromEntityInternal(owner, entity, true);
                changed++;
            }
        }

        // One save covers all upserts from the scan instead of one write per pet.
        if (changed > 0) {
            markDirty();
        }
        return changed;
    }

    /**
     * Writes the in-memory records, not the current file, into a backups folder next to the
     * registry file and returns the file written.
     */
    public synchronized Path exportBackup(String fileName) throws IOException {
        Path backupDir = this.filePath.getParent().resolve("pet-registry-backups");
        Files.createDirectories(backupDir);
        // Blank names become a timestamped name, and disallowed characters, path separators
        // included, become underscores, so the name is one file inside the backup folder.
        String normalized = normalizeBackupFileName(fileName);
        Path target = backupDir.resolve(normalized);
        Files.writeString(target, GSON.toJson(buildRootFromRecords(this.records.values())), StandardCharsets.UTF_8);
        return target;
    }

    public synchronized int importBackup(String fileName, boolean replaceExisting) throws IOException {
        Path backupDir = this.filePath.getParent().resolve("pet-registry-backups");
        String normalized = normalizeBackupFileName(fileName);
        Path source = backupDir.resolve(normalized);
        if (!Files.exists(source)) {
            throw new IOException("Backup not found: " + source.getFileName());
        }

        String json = Files.readString(source, StandardCharsets.UTF_8);
        // Malformed JSON raises Gson's unchecked syntax exception here rather than an IOException.
        JsonElement root = JsonParser.parseString(json);
        if (!root.isJsonObject()) {
            throw new IOException("Invalid backup JSON root.");
        }
        // Without replaceExisting, imported records overwrite existing ones with the same pet UUID
        // and keep the rest; the return counts every imported record, overwrites included, even if
        // pruning in markDirty then drops some.
        Map<UUID, PetRecord> imported = parseRecords(root.getAsJsonObject());
        if (replaceExisting) {
            this.records.clear();
        }
        int inserted = 0;
        for (PetRecord record : imported.values()) {
            this.records.put(record.petUuid, record);
            inserted++;
        }
        markDirty();
        return inserted;
    }

    /**
     * Writes only when the last save failed, since markDirty already writes on every change.
     */
    public synchronized void flush() {
        if (!this.dirty) {
            return;
        }
        writeToDisk();
    }

    private void markDirty() {
        this.dirty = true;
        // Pruning runs before writing so the file never holds more than the configured maximum.
        pruneIfNecessary();
        writeToDisk();
    }

    private synchronized void pruneIfNecessary() {
        // The limit is read from config on every change, so lowering it takes effect on the next
        // mutation.
        int max = TorraRelConfig.get().maxRegistryEntries;
        if (this.records.size() <= max) {
            return;
        }
        // Prefer removing the oldest untagged records.
        List<PetRecord> candidates = new ArrayList<>();
        for (PetRecord r : this.records.values()) {
            if (!r.tagged) {
                candidates.add(r);
            }
        }
        // Oldest last-seen first; records with equal times are removed in the map's iteration
        // order.
        candidates.sort(Comparator.comparingLong(r -> r.lastSeenEpochMs));
        // For example, a maximum of 100, 103 records and 2 untagged records: both untagged go,
        // leaving 1 to remove, which the fallback takes from the oldest remaining, now tagged,
        // records.
        int toRemove = this.records.size() - max;
        for (int i = 0; i < candidates.size() && toRemove > 0; i++, toRemove--) {
            this.records.remove(candidates.get(i).petUuid);
        }
        if (toRemove > 0) {
            // fallback: remove oldest overall
            List<PetRecord> all = new ArrayList<>(this.records.values());
            all.sort(Comparator.comparingLong(r -> r.lastSeenEpochMs));
            for (int i = 0; i < all.size() && toRemove > 0; i++, toRemove--) {
                this.records.remove(all.get(i).petUuid);
            }
        }
    }

    private synchronized void loadFromDisk() {
        // Clearing first means a load that fails leaves the registry empty, and the next write
        // replaces the file with whatever records exist then.
        this.records.clear();
        if (!Files.exists(this.filePath)) {
            return;
        }
        try {
            String json = Files.readString(this.filePath, StandardCharsets.UTF_8);
            JsonElement root = JsonParser.parseString(json);
            this.records.putAll(parseRecords(root));
        } catch (Exception ex) {
            TorraRel.LOGGER.error("Failed to load pet registry from {}", this.filePath, ex);
        }
    }

    /**
     * Rewrites the whole file from all records each time; dirty is cleared only after the write
     * succeeds.
     */
    private synchronized void writeToDisk() {
        try {
            Files.createDirectories(this.filePath.getParent());
            JsonObject root = buildRootFromRecords(this.records.values());
            Files.writeString(this.filePath, GSON.toJson(root), StandardCharsets.UTF_8);
            this.dirty = false;
        } catch (IOException ex) {
            TorraRel.LOGGER.error("Failed to save pet registry to {}", this.filePath, ex);
        }
    }

    private static JsonObject buildRootFromRecords(Collection<PetRecord> source) {
        JsonObject root = new JsonObject();
        // The schema number is written but parseRecords does not read it.
        root.addProperty("schema", 1);
        JsonArray arr = new JsonArray();
        for (PetRecord record : source) {
            arr.add(writeRecord(record));
        }
        root.add("records", arr);
        return root;
    }

    /**
     * Accepts a bare array, an object with a records array, an object with a pets array, or an
     * object mapping pet UUID keys to record objects, checked in that order; anything else yields
     * an empty map.
     */
    private static Map<UUID, PetRecord> parseRecords(JsonElement root) {
        Map<UUID, PetRecord> parsed = new HashMap<>();
        if (root == null || root.isJsonNull()) {
            return parsed;
        }

        if (root.isJsonArray()) {
            parseRecordArray(root.getAsJsonArray(), parsed, null);
            return parsed;
        }

        if (!root.isJsonObject()) {
            return parsed;
        }

        JsonObject objectRoot = root.getAsJsonObject();
        // getAsJsonArray casts without checking, so a records key holding a non-array throws; on
        // load that is caught and logged as a failed load.
        JsonArray arr = objectRoot.getAsJsonArray("records");
        if (arr != null) {
            parseRecordArray(arr, parsed, null);
            return parsed;
        }

        JsonArray petsArr = objectRoot.getAsJsonArray("pets");
        if (petsArr != null) {
            parseRecordArray(petsArr, parsed, null);
            return parsed;
        }

        // Map style fallback: { "<petUuid>": { ...record... } }
        for (Map.Entry<String, JsonElement> entry : objectRoot.entrySet()) {
            JsonElement value = entry.getValue();
            if (value == null || !value.isJsonObject()) {
                continue;
            }
            PetRecord record = readRecord(value.getAsJsonObject(), entry.getKey());
            // Records without a parseable owner UUID are dropped here and in parseRecordArray.
            if (record != null && record.ownerUuid != null) {
                parsed.put(record.petUuid, record);
            }
        }
        return parsed;
    }

    private static String normalizeBackupFileName(String fileName) {
        String base = fileName == null ? "" : fileName.trim();
        if (base.isBlank()) {
            base = "pet-registry-backup-" + System.currentTimeMillis();
        }
        // For example, " my backup/1 " is trimmed, then becomes my_backup_1.json.
        base = base.replaceAll("[^a-zA-Z0-9._-]", "_");
        if (!base.endsWith(".json")) {
            base = base + ".json";
        }
        return base;
    }

    /**
     * A later element with the same pet UUID replaces an earlier one, and non-object elements are
     * skipped.
     */
    private static void parseRecordArray(JsonArray array, Map<UUID, PetRecord> output, String fallbackPetUuid) {
        for (JsonElement element : array) {
            if (!element.isJsonObject()) {
                continue;
            }
            PetRecord record = readRecord(element.getAsJsonObject(), fallbackPetUuid);
            if (record != null && record.ownerUuid != null) {
                output.put(record.petUuid, record);
            }
        }
    }

    /**
     * Each field tries several alias keys and takes the first non-blank one; any key whose value
     * cannot be converted throws, and the catch turns that into null so only that record is
     * skipped.
     */
    private static PetRecord readRecord(JsonObject o, String fallbackPetUuid) {
        try {
            // The fallback is the map key in the map layout and null in the array layouts, so an
            // array entry without a UUID field is skipped.
            String petUuidRaw = firstNonBlank(
                getAsString(o, "petUuid", ""),
                getAsString(o, "uuid", ""),
                getAsString(o, "id", ""),
                getAsString(o, "entityUuid", ""),
                fallbackPetUuid
            );
            UUID petUuid = parseUuid(petUuidRaw);
            if (petUuid == null) {
                return null;
            }

            String ownerUuidRaw = firstNonBlank(
                getAsString(o, "ownerUuid", ""),
                getAsString(o, "owner", ""),
                getAsString(o, "ownerId", ""),
                getAsString(o, "playerUuid", "")
            );
            UUID ownerUuid = parseUuid(ownerUuidRaw);

            PetRecord record = new PetRecord(petUuid, ownerUuid);
            record.name = firstNonBlank(
                getAsString(o, "name", ""),
                getAsString(o, "displayName", ""),
                getAsString(o, "customName", ""),
                ""
            );
            // A missing or blank type falls back to minecraft:pig, the same default that PetRecord
            // and upsertFromEntityInternal use.
            record.typeId = firstNonBlank(
                getAsString(o, "typeId", ""),
                getAsString(o, "entityType", ""),
                getAsString(o, "type", ""),
                "minecraft:pig"
            );
            // The nested fallback is evaluated first, so a malformed isTagged value drops the
            // record even when tagged is present; the same holds for every nested number and flag
            // below.
            record.tagged = getAsBoolean(o, "tagged", getAsBoolean(o, "isTagged", false));
            record.lastDimension = firstNonBlank(
                getAsString(o, "lastDimension", ""),
                getAsString(o, "dimension", ""),
                getAsString(o, "world", ""),
                ""
            );
            record.lastX = getAsDouble(o, "lastX", getAsDouble(o, "x", 0));
            record.lastY = getAsDouble(o, "lastY", getAsDouble(o, "y", 0));
            record.lastZ = getAsDouble(o, "lastZ", getAsDouble(o, "z", 0));
            record.lastSeenEpochMs = getAsLong(o, "lastSeenEpochMs", getAsLong(o, "lastSeen", getAsLong(o, "updatedAt", 0)));
            record.dead = getAsBoolean(o, "dead", getAsBoolean(o, "isDead", false));
            record.lastDeathEpochMs = getAsLong(o, "lastDeathEpochMs", getAsLong(o, "lastDeath", 0));
            record.lastDeathDimension = firstNonBlank(getAsString(o, "lastDeathDimension", ""), getAsString(o, "deathDimension", ""), "");
            record.lastDeathX = getAsDouble(o, "lastDeathX", getAsDouble(o, "deathX", 0));
            record.lastDeathY = getAsDouble(o, "lastDeathY", getAsDouble(o, "deathY", 0));
            record.lastDeathZ = getAsDouble(o, "lastDeathZ", getAsDouble(o, "deathZ", 0));
            record.savedNbt = getAsString(o, "savedNbt", "");
            record.pinned = getAsBoolean(o, "pinned", false);
            return record;
        } catch (Exception ignored) {
            return null;
        }
    }

    private static JsonObject writeRecord(PetRecord r) {
        JsonObject o = new JsonObject();
        o.addProperty("petUuid", r.petUuid.toString());
        // A null owner is written as an empty string, which parseUuid reads back as null, so such
        // a record is dropped on the next load.
        o.addProperty("ownerUuid", r.ownerUuid == null ? "" : r.ownerUuid.toString());
        o.addProperty("name", r.name);
        o.addProperty("typeId", r.typeId);
        o.addProperty("tagged", r.tagged);
        o.addProperty("lastDimension", r.lastDimension);
        o.addProperty("savedNbt", r.savedNbt == null ? "" : r.savedNbt);
        o.addProperty("lastX", r.lastX);
        o.addProperty("lastY", r.lastY);
        o.addProperty("lastZ", r.lastZ);
        o.addProperty("lastSeenEpochMs", r.lastSeenEpochMs);
        o.addProperty("dead", r.dead);
        o.addProperty("lastDeathEpochMs", r.lastDeathEpochMs);
        o.addProperty("lastDeathDimension", r.lastDeathDimension);
        o.addProperty("lastDeathX", r.lastDeathX);
        o.addProperty("lastDeathY", r.lastDeathY);
        o.addProperty("lastDeathZ", r.lastDeathZ);
        o.addProperty("pinned", r.pinned);
        return o;
    }

    private static String getAsString(JsonObject obj, String key, String fallback) {
        JsonElement element = obj.get(key);
        // A present key whose value is not a convertible primitive throws here rather than
        // returning the fallback.
        return element == null ? fallback : element.getAsString();
    }

    private static boolean getAsBoolean(JsonObject obj, String key, boolean fallback) {
        JsonElement element = obj.get(key);
        return element == null ? fallback : element.getAsBoolean();
    }

    private static long getAsLong(JsonObject obj, String key, long fallback) {
        JsonElement element = obj.get(key);
        return element == null ? fallback : element.getAsLong();
    }

    private static double getAsDouble(JsonObject obj, String key, double fallback) {
        JsonElement element = obj.get(key);
        return element == null ? fallback : element.getAsDouble();
    }

    /**
     * Overwrites owner, name, type, tag, dimension, position, NBT and last-seen time and clears
     * the dead flag, but leaves death details and pinned unchanged; callers must save, since this
     * method does not.
     */
    private PetRecord upsertFromEntityInternal(ServerPlayer owner, LivingEntity entity, boolean tagged) {
        UUID petUuid = entity.getUUID();
        long nowMs = System.currentTimeMillis();

        PetRecord record = this.records.get(petUuid);
        if (record == null) {
            record = new PetRecord(petUuid, owner.getUUID());
            this.records.put(petUuid, record);
        }

        record.ownerUuid = owner.getUUID();
        record.name = entity.getDisplayName().getString();
        Identifier typeId = BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType());
        // When the entity type has no registry key, the default type id is stored instead.
        record.typeId = typeId == null ? "minecraft:pig" : typeId.toString();
        record.tagged = tagged;
        record.lastDimension = entity.level().dimension().identifier().toString();
        record.savedNbt = PetOwnershipHelper.captureEntityNbt(entity);
        record.lastX = entity.getX();
        record.lastY = entity.getY();
        record.lastZ = entity.getZ();
        record.lastSeenEpochMs = nowMs;
        record.dead = false;
        return record;
    }

    private static boolean isTagged(LivingEntity entity, String tagName) {
        // A pet counts as tagged if either the entity's own tag set or the component check reports
        // the name.
        return entity.entityTags().contains(tagName) || TorraRelComponents.isTagged(entity, tagName);
    }

    /**
     * Returns the first non-blank argument, or an empty string when all are blank; callers place a
     * literal last to act as the default.
     */
    private static String firstNonBlank(String... values) {
        if (values == null) {
            return "";
        }
        for (String value : values) {
            if (!isBlank(value)) {
                return value;
            }
        }
        return "";
    }

    private static UUID parseUuid(String raw) {
        if (isBlank(raw)) {
            return null;
        }
        try {
            // Trimming lets UUIDs padded with spaces in hand-edited files still parse; invalid
            // text yields null instead of throwing.
            return UUID.fromString(raw.trim());
        } catch (IllegalArgumentException ignored) {
            return null;
        }
    }

    private static boolean isBlank(String value) {
        return value == null || value.isBlank();
    }

    /**
     * Plain mutable record; records held by the registry change only under its lock, while callers
     * receive copies made by copy.
     */
    public static final class PetRecord {
        public final UUID petUuid;
        public UUID ownerUuid;
        public String name = "";
        public String typeId = "minecraft:pig";
        public boolean tagged;
        public String lastDimension = "";
        public String savedNbt = "";
        public double lastX;
        public double lastY;
        public double lastZ;
        public long lastSeenEpochMs;
        public boolean dead;
        public long lastDeathEpochMs;
        public String lastDeathDimension = "";
        public double lastDeathX;
        public double lastDeathY;
        public double lastDeathZ;
        public boolean pinned;

        /**
         * Private, so records are made only by the registry and its JSON reader.
         */
        private PetRecord(UUID petUuid, UUID ownerUuid) {
            this.petUuid = petUuid;
            this.ownerUuid = ownerUuid;
        }

        /**
         * A field-by-field copy; all fields are primitives, UUIDs or Strings, which are immutable,
         * so changing the copy never affects the stored record.
         */
        private PetRecord copy() {
            PetRecord copy = new PetRecord(this.petUuid, this.ownerUuid);
            copy.name = this.name;
            copy.typeId = this.typeId;
            copy.tagged = this.tagged;
            copy.lastDimension = this.lastDimension;
            copy.savedNbt = this.savedNbt;
            copy.lastX = this.lastX;
            copy.lastY = this.lastY;
            copy.lastZ = this.lastZ;
            copy.lastSeenEpochMs = this.lastSeenEpochMs;
            copy.dead = this.dead;
            copy.lastDeathEpochMs = this.lastDeathEpochMs;
            copy.lastDeathDimension = this.lastDeathDimension;
            copy.lastDeathX = this.lastDeathX;
            copy.lastDeathY = this.lastDeathY;
            copy.lastDeathZ = this.lastDeathZ;
            copy.pinned = this.pinned;
            return copy;
        }
    }
}
