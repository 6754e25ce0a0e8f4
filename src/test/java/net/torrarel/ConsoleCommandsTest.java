/*
 * Runs the mod's console commands on a new singleplayer server and checks the reply each one
 * sends, along with its effect on the config file and on the pet registry. Each test gets a fresh
 * world from startWorld. run returns the newest console reply, and importFile writes a JSON backup
 * into the world's backup folder before importing it. The import tests therefore rely on the
 * command reading bare file names from that same folder.
 */
package net.torrarel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.storage.LevelResource;
import net.torrarel.config.TorraRelConfig;
import net.torrarel.registry.PetRegistry;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class ConsoleCommandsTest {
	/**
	 * Fixed owner id, so records imported from hand-written JSON can be found again through
	 * getOwnerRecords.
	 */
	private static final UUID OWNER = UUID.fromString("00000000-0000-0000-0000-0000000000aa");
	private MinecraftServer server;
	private CommandSourceStack console;
	private Path backups;

	@BeforeEach
	void startWorld() {
		server = TestGame.start().getSingleplayerServer();
		console = server.createCommandSourceStack();
		// Backup folder inside the world save: importFile writes here, and the exported file is
		// expected to appear here under the name the reply gives.
		backups = server.getWorldPath(LevelResource.ROOT).resolve("data/bell-of-companions/pet-registry-backups");
	}

	/**
	 * Returns the text of the newest message the command produced: the last failure if the failure
	 * list grew during the command, otherwise the last success. Counting failures beforehand is
	 * what tells the two apart, so a command that sends nothing would return an older message, or
	 * throw if both lists are empty.
	 */
	private String run(String command) {
		int failed = console.failures.size();
		server.runCommand(command);
		var said = console.failures.size() > failed ? console.failures : console.successes;
		return said.get(said.size() - 1).getString();
	}

	/**
	 * Always writes to the same in.json, creating the folder on first use, so each call replaces
	 * the previous backup before importing it.
	 */
	private String importFile(String json) throws IOException {
		Files.createDirectories(backups);
		Files.writeString(backups.resolve("in.json"), json);
		return run("torrarel importRegistry in.json");
	}

	@Test
	void resetAndReloadConfig() throws IOException {
		Path file = FabricLoader.getInstance().getConfigDir().resolve("bell-of-companions.json");
		// A partial config on disk with a changed tag name and the low preset, which reload must
		// pick up.
		Files.writeString(file, "{\"tag_name\": \"buddy\", \"performance_preset\": \"low\"}");
		assertEquals("Pet Bell config reloaded!", run("torrarel reloadconfig"));
		assertEquals("buddy", TorraRelConfig.get().tagName);

		// Reset restores the defaults in memory and also rewrites the file, which is checked by
		// reading it back.
		assertEquals("Pet Bell config reset to defaults with BALANCED preset!", run("torrarel resetconfig"));
		assertEquals("pet", TorraRelConfig.get().tagName);
		assertEquals("balanced", TorraRelConfig.get().performancePreset);
		assertTrue(Files.readString(file).contains("\"tag_name\": \"pet\""));
	}

	@Test
	void exportThenImportRoundTrips() throws IOException {
		// Seeds the registry with one tagged pet by import, so the export has something to write.
		importFile("{\"records\": [{\"petUuid\": \"" + UUID.randomUUID() + "\", \"ownerUuid\": \"" + OWNER + "\", \"name\": \"Rex\", \"tagged\": true}]}");
		String exported = run("torrarel exportRegistry");
		assertTrue(exported.startsWith("Pet registry exported to pet-registry-backup-"), exported);
		// The reply ends with the backup's file name, which is then read from the backup folder.
		String name = exported.substring("Pet registry exported to ".length());
		assertTrue(Files.readString(backups.resolve(name)).contains("\"name\": \"Rex\""));

		// Drops the record so the import below has to recreate it rather than find it already
		// present.
		PetRegistry.get(server).remove(PetRegistry.get(server).getOwnerRecords(OWNER).get(0).petUuid);
		assertEquals("Imported 1 pet records", run("torrarel importRegistry \"" + name + "\""));
		assertEquals("Rex", PetRegistry.get(server).getOwnerRecords(OWNER).get(0).name);
	}

	@Test
	void importReadsEveryObjectLayoutAndAlternateKeys() throws IOException {
		UUID a = UUID.randomUUID(), b = UUID.randomUUID(), c = UUID.randomUUID();
		// The "pets" array layout with alternate keys (uuid, owner, displayName, entityType,
		// isTagged, lastSeen, isDead, deathDimension, deathX), each of which must land in the
		// record field asserted below.
		assertEquals("Imported 1 pet records", importFile("{\"pets\": [{\"uuid\": \"" + a + "\", \"owner\": \"" + OWNER
			+ "\", \"displayName\": \"Ace\", \"entityType\": \"minecraft:cat\", \"isTagged\": true, \"dimension\": \"minecraft:the_nether\","
			+ " \"x\": 4, \"lastSeen\": 77, \"isDead\": true, \"deathDimension\": \"minecraft:overworld\", \"deathX\": 9}]}"));
		PetRegistry.PetRecord ace = PetRegistry.get(server).getRecord(a);
		assertEquals("Ace", ace.name);
		assertEquals("minecraft:cat", ace.typeId);
		assertTrue(ace.tagged && ace.dead);
		assertEquals("minecraft:the_nether", ace.lastDimension);
		assertEquals(4.0, ace.lastX);
		assertEquals(77L, ace.lastSeenEpochMs);
		assertEquals("minecraft:overworld", ace.lastDeathDimension);
		assertEquals(9.0, ace.lastDeathX);

		// Map layout keyed by pet id: b has only an owner under playerUuid and gets minecraft:pig
		// as its type, while c has no owner and is skipped, so the count is 1.
		assertEquals("Imported 1 pet records", importFile("{\"" + b + "\": {\"playerUuid\": \"" + OWNER + "\"}, \"" + c + "\": {\"name\": \"ownerless\"}}"));
		assertEquals("minecraft:pig", PetRegistry.get(server).getRecord(b).typeId);
		assertNull(PetRegistry.get(server).getRecord(c));
		// A record with a null name and a bare number in the array both add nothing, so the reply
		// reports 0 and c still has no record.
		assertEquals("Imported 0 pet records", importFile("{\"records\": [{\"petUuid\": \"" + c + "\", \"ownerUuid\": \"" + OWNER + "\", \"name\": null}, 5]}"));
	}

	@Test
	void importFailuresAreReported() throws IOException {
		// A bare name is looked up with ".json" added, and the failed lookup must not create that
		// file, which is checked at the end.
		assertEquals("Pet registry import failed: Backup not found: nothing.json", run("torrarel importRegistry nothing"));
		// A JSON array root has its own message, while malformed JSON and a non-array records
		// value only need to produce a failure reply.
		assertEquals("Pet registry import failed: Invalid backup JSON root.", importFile("[]"));
		assertTrue(importFile("{ broken").startsWith("Pet registry import failed: "));
		assertTrue(importFile("{\"records\": 5}").startsWith("Pet registry import failed: "));
		// With no file argument the command parser fails before the import runs, giving the
		// generic incomplete-command text.
		assertEquals("Unknown or incomplete command: torrarel importRegistry", run("torrarel importRegistry"));
		assertFalse(Files.exists(backups.resolve("nothing.json")));
	}
}
