/*
 * Exercises the server-side pet registry through its JSON file under the world's data folder. The
 * tests check that a tagged wolf survives a restart of the same world and that a legacy file at
 * the data root is moved into the mod's subfolder. They also check that importing past the maximum
 * drops the oldest untagged records before tagged ones, and that a failed write is flushed when
 * the server stops. The helpers build file paths and single JSON records in the layout the
 * registry reads.
 */
package net.torrarel.registry;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.level.storage.LevelResource;
import net.torrarel.TestGame;
import org.junit.jupiter.api.Test;

class PetRegistryTest {
    private static Path dataDir(MinecraftServer server) {
        return server.getWorldPath(LevelResource.ROOT).resolve("data");
    }

    private static Path registryFile(MinecraftServer server) {
        // The registry file sits in a bell-of-companions subfolder of the world's data directory.
        // The legacy test puts the same file name one level higher.
        return dataDir(server).resolve("bell-of-companions/bell_of_companions_pet_registry.json");
    }

    /**
     * Builds one record as JSON text with the four fields the tests rely on. Callers wrap these
     * records in a bare array or in a records object.
     */
    private static String record(UUID pet, UUID owner, boolean tagged, long lastSeen) {
        return "{\"petUuid\": \"" + pet + "\", \"ownerUuid\": \"" + owner + "\", \"tagged\": " + tagged + ", \"lastSeenEpochMs\": " + lastSeen + "}";
    }

    @Test
    void everyChangeIsWrittenAndLoadedAgainAfterARestart() throws IOException {
        // A random world name keeps this save apart from other tests. Passing the same name again
        // after the stop reopens this save.
        String world = "registry-" + UUID.randomUUID();
        ServerPlayer player = (ServerPlayer) TestGame.start(world).player;
        TestGame.directTaggingConfig();
        TamableAnimal wolf = TestGame.tamedWolf(player, 2, 0);
        TestGame.useTagger(player, wolf);
        MinecraftServer server = player.getServer();
        // Tagging writes the file at once: the wolf's UUID is already in it before the server
        // stops.
        assertTrue(Files.readString(registryFile(server)).contains(wolf.getUUID().toString()));
        server.stop();

        MinecraftServer restarted = TestGame.start(world).getSingleplayerServer();
        PetRegistry.PetRecord record = PetRegistry.get(restarted).getRecord(wolf.getUUID());
        assertTrue(record.tagged);
        assertEquals(player.getUUID(), record.ownerUuid);
        // The record also keeps the wolf's saved entity data, so this text is not blank after the
        // restart.
        assertFalse(record.savedNbt.isBlank());
    }

    @Test
    void theLegacyFileIsMovedIntoPlaceAndItsArrayLayoutRead() throws IOException {
        MinecraftServer server = TestGame.start().getSingleplayerServer();
        UUID pet = UUID.randomUUID();
        Path legacy = dataDir(server).resolve("bell_of_companions_pet_registry.json");
        Files.createDirectories(legacy.getParent());
        // Legacy layout: a bare JSON array of records, not an object.
        Files.writeString(legacy, "[" + record(pet, UUID.randomUUID(), true, 5) + "]");

        // Loading the registry reads the legacy file and moves it to the new path, as the next two
        // asserts check.
        assertNotNull(PetRegistry.get(server).getRecord(pet));
        assertFalse(Files.exists(legacy));
        assertTrue(Files.exists(registryFile(server)));
    }

    @Test
    void pastTheMaximumTheOldestUntaggedRecordsGoFirst() throws IOException {
        MinecraftServer server = TestGame.start().getSingleplayerServer();
        TestGame.directTaggingConfig().maxRegistryEntries = 100;
        UUID owner = UUID.randomUUID();
        List<String> records = new ArrayList<>();
        List<UUID> untagged = List.of(UUID.randomUUID(), UUID.randomUUID(), UUID.randomUUID());
        for (int i = 0; i < 3; i++) records.add(record(untagged.get(i), owner, false, 1000 + i));
        UUID oldestTagged = UUID.randomUUID();
        records.add(record(oldestTagged, owner, true, 1));
        for (int i = 0; i < 98; i++) records.add(record(UUID.randomUUID(), owner, true, 2000 + i));
        // Backups are read from a pet-registry-backups folder beside the registry file and are
        // named without the .json extension.
        Path backups = registryFile(server).resolveSibling("pet-registry-backups");
        Files.createDirectories(backups);
        // The backup uses the object layout, with the records under a records key.
        Files.writeString(backups.resolve("many.json"), "{\"records\": [" + String.join(",", records) + "]}");

        PetRegistry registry = PetRegistry.get(server);
        // The call returns 102, all the records in the backup, although only 100 remain
        // afterwards.
        assertEquals(102, registry.importBackup("many", false));
        assertEquals(100, registry.size());
        assertNull(registry.getRecord(untagged.get(0)));
        assertNull(registry.getRecord(untagged.get(1)));
        assertNotNull(registry.getRecord(untagged.get(2)));

        registry.setTagged(owner, untagged.get(2), true);
        registry.setTagged(owner, UUID.randomUUID(), true);
        assertEquals(100, registry.size());
        assertNull(registry.getRecord(oldestTagged));
    }

    @Test
    void aFailedWriteIsFlushedWhenTheServerStops() throws IOException {
        MinecraftServer server = TestGame.start().getSingleplayerServer();
        PetRegistry registry = PetRegistry.get(server);
        // A directory now stands where the registry file belongs, so the write caused by setTagged
        // cannot create the file.
        Files.createDirectories(registryFile(server));
        UUID pet = UUID.randomUUID();
        registry.setTagged(UUID.randomUUID(), pet, true);
        // The still empty directory is removed. After the stop, the file holds the pet only if
        // stopping wrote the pending change.
        Files.delete(registryFile(server));

        server.stop();
        assertTrue(Files.readString(registryFile(server)).contains(pet.toString()));
    }
}
