/*
 * Checks what server events do to tagged pets with no player command. A death marks the registry
 * record dead and stores where and when it happened, and low health triggers an automatic recall
 * to the player or to a placed bell. Tests change the shared config before spawning wolves.
 * tickUntil drives the game against wall-clock time because auto recall is paced in real time.
 */
package net.torrarel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.function.BooleanSupplier;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.TamableAnimal;
import net.torrarel.registry.PetRegistry;
import org.junit.jupiter.api.Test;

/** Death tracking and auto recall, as the server's events drive them. */
class PetLifecycleTest extends GameTest {
	/** Ticks the game until the condition holds; auto recall checks at most once a second. */
	private boolean tickUntil(BooleanSupplier condition, long maxMillis) throws InterruptedException {
		// Wall-clock deadline: each pass ticks, checks and then sleeps 20 ms, so the method
		// returns true after the first tick on which the condition holds and false once time runs
		// out.
		long end = System.currentTimeMillis() + maxMillis;
		while (System.currentTimeMillis() < end) {
			client.tick();
			if (condition.getAsBoolean()) return true;
			Thread.sleep(20);
		}
		return false;
	}

	@Test
	void aTaggedPetThatDiesIsMarkedDead() {
		TamableAnimal wolf = TestGame.taggedWolf(player, null, 7);
		// A tamed but untagged wolf dies too, and it must get no record.
		TamableAnimal untagged = TestGame.tamedWolf(player, 3, 0);
		long before = System.currentTimeMillis();
		wolf.hurt(1000);
		untagged.hurt(1000);

		PetRegistry.PetRecord record = PetRegistry.get(player.getServer()).getRecord(wolf.getUUID());
		assertTrue(record.dead);
		// Death sets dead and clears tagged in the record.
		assertFalse(record.tagged);
		assertEquals("minecraft:overworld", record.lastDeathDimension);
		assertEquals(7.5, record.lastDeathX);
		assertTrue(record.lastDeathEpochMs >= before);
		// savedNbt is text that must include the pet tag entry but no Health entry.
		assertTrue(record.savedNbt.contains("\"pet\""), record.savedNbt);
		assertFalse(record.savedNbt.contains("Health"));
		assertNull(PetRegistry.get(player.getServer()).getRecord(untagged.getUUID()));
	}

	@Test
	void aHurtPetIsRecalledToThePlayerOncePerCooldown() throws InterruptedException {
		config.autoRecallLowHealthEnabled = true;
		TamableAnimal wolf = TestGame.taggedWolf(player, null, 30);
		TamableAnimal healthy = TestGame.taggedWolf(player, null, 40);
		// At a quarter of its max health this wolf counts as low; the healthy one at x 40 shows
		// that only hurt pets are recalled.
		wolf.setHealth(wolf.getMaxHealth() * 0.25F);

		// Up to 3 s, because the check runs at most once a second.
		assertTrue(tickUntil(() -> wolf.getX() == player.getX(), 3000));
		assertEquals("Auto-recalled Wolf (low health).", TestGame.lastChat(player));
		assertEquals(40.5, healthy.getX());

		// 1.2 s is more than one check interval, so at least one check runs and must not recall
		// the wolf again during the cooldown.
		wolf.setPos(30, 64, 0);
		assertFalse(tickUntil(() -> wolf.getX() != 30, 1200));
	}

	@Test
	void nearestBellModeRecallsToThePlacedBell() throws InterruptedException {
		config.autoRecallLowHealthEnabled = true;
		config.autoRecallTargetMode = "nearest_bell";
		TestGame.hold(player, TorraRelItems.PET_BELL);
		player.placeBlock(new BlockPos(6, 64, 3), InteractionHand.MAIN_HAND);
		TamableAnimal wolf = TestGame.taggedWolf(player, null, 30);
		wolf.setHealth(1.0F);

		// With the bell at (6, 64, 3), the wolf must arrive at x 6.5 and z 3.5, the bell block's
		// centre column, with y 64.6.
		assertTrue(tickUntil(() -> wolf.getX() == 6.5, 3000));
		assertEquals(64.6, wolf.getY(), 1e-9);
		assertEquals(3.5, wolf.getZ());
	}
}
