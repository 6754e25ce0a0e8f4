package net.torrarel;

import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.torrarel.config.TorraRelConfig;
import org.junit.jupiter.api.BeforeEach;

/** A new world and player before each test, with the direct-tagging config of TestGame. */
public abstract class GameTest {
	protected Minecraft client;
	protected ServerPlayer player;
	protected ServerLevel level;
	protected TorraRelConfig config;

	/**
	 * Each test gets its own world. The config is reset here so settings changed by one test do
	 * not carry into the next.
	 */
	@BeforeEach
	void startGame() {
		client = TestGame.start();
		player = (ServerPlayer) client.player;
		level = player.level();
		config = TestGame.directTaggingConfig();
	}
}
