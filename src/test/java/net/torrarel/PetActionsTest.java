/*
 * Sends each pet-list action to the server as a PetActionPayload and checks the chat reply and the
 * effect on the world and on PetRegistry. act empties the main hand, sends the payload and ticks
 * once so the server handles it, then returns the player's last chat line. Tests that need a bell
 * or tagger add it to the inventory, so these actions find items there rather than in the hand.
 * The tests cover recall, pinning, untagging, reviving, removing, teleporting to a death place and
 * refusal for another player's pet.
 */
package net.torrarel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.UUID;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.torrarel.net.PetActionPayload;
import net.torrarel.registry.PetRegistry;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The pet list's actions as the server receives them from the client. */
class PetActionsTest extends GameTest {
	/**
	 * Registry of the test's server, read directly to check each action's effect.
	 */
	private PetRegistry registry;

	@BeforeEach
	void setUp() {
		registry = PetRegistry.get(player.getServer());
		// Points the main hand at hotbar slot 8, the slot act clears before each action.
		player.getInventory().selected = 8;
	}

	/**
	 * pet is sent through toString, so a UUID or a raw comma-separated string both work as the
	 * payload's target.
	 */
	private String act(String action, Object pet) {
		player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
		ClientPlayNetworking.send(new PetActionPayload(action, pet.toString()));
		client.tick();
		return TestGame.lastChat(player);
	}

	@Test
	void recallAndBatchRecallNeedABell() {
		// The player stands at x 0.5, so offset 20 puts rex at 20.5, and that value shows the
		// refused recall left it in place.
		TamableAnimal rex = TestGame.taggedWolf(player, null, 20);
		TamableAnimal max = TestGame.taggedWolf(player, null, 30);
		assertEquals("You need a Pet Bell for that.", act("recall", rex.getUUID()));
		assertEquals(20.5, rex.getX());

		player.getInventory().add(new ItemStack(TorraRelItems.PET_BELL));
		assertEquals("Recalled Wolf.", act("recall", rex.getUUID()));
		// Positions are compared as the vectors' text, so the pet must land exactly on the player.
		assertEquals(player.position().toString(), rex.position().toString());
		rex.setPos(50, 64, 0);
		// A comma-separated batch in which the unparseable last entry does not stop the two valid
		// ids from being recalled.
		act("recall_batch", rex.getUUID() + "," + max.getUUID() + ",not-a-uuid");
		assertEquals(player.position().toString(), rex.position().toString());
		assertEquals(player.position().toString(), max.position().toString());
	}

	@Test
	void pinAndUntagLoadedAndOfflinePets() {
		TamableAnimal loaded = TestGame.taggedWolf(player, null, 5);
		TamableAnimal offline = TestGame.taggedWolf(player, null, 6);
		// Pinning needs no item and toggles on each call.
		assertEquals("Pet pinned.", act("toggle_pinned", loaded.getUUID()));
		assertTrue(registry.getRecord(loaded.getUUID()).pinned);
		assertEquals("Pet unpinned.", act("toggle_pinned", loaded.getUUID()));
		assertFalse(registry.getRecord(loaded.getUUID()).pinned);

		// Unlike pinning, untag needs a tagger in the inventory.
		assertEquals("You need a Pet Tagger for that.", act("untag", loaded.getUUID()));
		player.getInventory().add(new ItemStack(TorraRelItems.PET_TAGGER));
		assertEquals("Removed the tag from Wolf.", act("untag", loaded.getUUID()));
		assertFalse(loaded.entityTags().contains("pet"));
		assertFalse(registry.getRecord(loaded.getUUID()).tagged);

		// Once discarded the pet is no longer in the world, so untag changes only the registry,
		// and the reply says "the pet" instead of a name.
		offline.discard();
		assertEquals("Removed the tag from the pet.", act("untag", offline.getUUID()));
		assertFalse(registry.getRecord(offline.getUUID()).tagged);
	}

	@Test
	void reviveRespawnsADeadPetAtItsDeathPlaceAndRemoveForgetsIt() {
		TamableAnimal wolf = TestGame.taggedWolf(player, null, 12);
		UUID id = wolf.getUUID();
		player.getInventory().add(new ItemStack(TorraRelItems.PET_BELL));
		// Teleporting to a death place is refused while the pet is alive.
		assertEquals("That pet is not dead.", act("teleport_death", id));
		wolf.hurt(1000);

		assertEquals("Pet revived.", act("revive", id));
		// The revived entity keeps the old id and reappears where it died, at x 12.5, tamed by the
		// player and tagged again.
		TamableAnimal revived = (TamableAnimal) player.level().getEntity(id);
		assertEquals(12.5, revived.getX());
		assertEquals(player, revived.getOwner());
		assertTrue(revived.isTame() && revived.entityTags().contains("pet"));
		assertTrue(registry.getRecord(id).tagged);
		assertFalse(registry.getRecord(id).dead);

		assertEquals("Pet removed from the list.", act("remove", id));
		assertNull(registry.getRecord(id));
		// An id with no record gets the unreachable reply.
		assertEquals("That pet cannot be reached right now.", act("toggle_pinned", UUID.randomUUID()));
	}

	@Test
	void teleportToADeathPlaceFollowsTheCrossDimensionSetting() {
		player.getInventory().add(new ItemStack(TorraRelItems.PET_BELL));
		TamableAnimal wolf = TestGame.taggedWolf(player, null, 3);
		ServerLevel nether = player.getServer().getLevel(Level.NETHER);
		// Moves the wolf to the nether before killing it, so its death dimension differs from the
		// player's.
		wolf.teleportTo(nether, 100, 70, -40, java.util.Set.of(), 0, 0, false);
		wolf.hurt(1000);

		// The test changes the config object the server reads, so each change applies to the next
		// action without a reload.
		config.allowCrossDimensionTeleport = false;
		assertEquals("That pet died in another dimension.", act("teleport_death", wolf.getUUID()));
		config.allowCrossDimensionTeleport = true;
		assertEquals("Teleported to where your pet died.", act("teleport_death", wolf.getUUID()));
		assertEquals(nether, player.level());
		assertEquals(100.0, player.getX());
	}

	@Test
	void anotherPlayersPetIsRefused() {
		// A second player, whose wolf the first player then acts on.
		ServerPlayer other = player.getServer().addPlayer("Neighbour" + UUID.randomUUID().toString().substring(0, 4));
		TamableAnimal theirs = TestGame.taggedWolf(other, null, 8);
		player.getInventory().add(new ItemStack(TorraRelItems.PET_BELL));
		player.getInventory().add(new ItemStack(TorraRelItems.PET_TAGGER));
		// Each action is passed as the assertion message, so a failure names the action that was
		// let through.
		for (String action : new String[] {"recall", "toggle_pinned", "untag", "revive", "remove"}) {
			assertEquals("That is not your pet.", act(action, theirs.getUUID()), action);
		}
		// The wolf has not moved and is still tagged, so none of the refused actions took effect.
		assertEquals(8.5, theirs.getX());
		assertTrue(registry.getRecord(theirs.getUUID()).tagged);
	}
}
