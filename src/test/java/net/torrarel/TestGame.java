package net.torrarel;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;

/** Starts single player on the stand-in host, as the game does: a new world and a new player each time. */
final class TestGame {
	private static final AtomicInteger PLAYERS = new AtomicInteger();

	static Minecraft start() {
		return Minecraft.start(FabricLoader.getInstance().getGameDir(), "world-" + UUID.randomUUID(), "Player" + PLAYERS.incrementAndGet());
	}

	private TestGame() {}
}
