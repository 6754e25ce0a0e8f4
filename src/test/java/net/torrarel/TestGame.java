package net.torrarel;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.torrarel.config.TorraRelConfig;

/** Starts single player on the stand-in host, as the game does, and does what a player would. */
public final class TestGame {
	/**
	 * Gives each started game a new player name, so no player from an earlier start is reused.
	 */
	private static final AtomicInteger PLAYERS = new AtomicInteger();

	public static Minecraft start() {
		// A random world name means each call starts from a world with no saved registry data.
		return start("world-" + UUID.randomUUID());
	}

	public static Minecraft start(String world) {
		return Minecraft.start(FabricLoader.getInstance().getGameDir(), world, "Player" + PLAYERS.incrementAndGet());
	}

	/** Default config, but with messages on and quick naming off, so the tagger tags at once. */
	public static TorraRelConfig directTaggingConfig() {
		// Reset first so fields set by an earlier test are gone. The live config is returned, so
		// tests change settings by writing its fields.
		TorraRelConfig.resetToDefaults();
		TorraRelConfig config = TorraRelConfig.get();
		config.verboseMessages = true;
		config.quickNameEnabled = false;
		return config;
	}

	public static <T extends LivingEntity> T spawn(EntityType<T> type, ServerPlayer near, double dx, double dz) {
		T entity = type.create(near.level(), EntitySpawnReason.COMMAND);
		// Spawned at the player's height, offset by dx along x and dz along z. With the player at
		// x 0.5, dx 20 gives x 20.5.
		entity.snapTo(near.getX() + dx, near.getY(), near.getZ() + dz, 0.0F, 0.0F);
		near.level().addFreshEntity(entity);
		return entity;
	}

	public static TamableAnimal tamedWolf(ServerPlayer owner, double dx, double dz) {
		TamableAnimal wolf = spawn(EntityType.WOLF, owner, dx, dz);
		wolf.setTame(true, true);
		wolf.setOwner(owner);
		return wolf;
	}

	/** A wolf tamed by the owner, named when a name is given, and tagged with the Pet Tagger. */
	public static TamableAnimal taggedWolf(ServerPlayer owner, String name, double dx) {
		TamableAnimal wolf = tamedWolf(owner, dx, 0);
		if (name != null) wolf.setCustomName(Component.literal(name));
		useTagger(owner, wolf);
		return wolf;
	}

	public static void hold(ServerPlayer player, Item item) {
		player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(item));
	}

	/** Uses the Pet Tagger on the entity with the main hand. */
	public static void useTagger(ServerPlayer player, LivingEntity target) {
		hold(player, TorraRelItems.PET_TAGGER);
		player.interactOn(target, InteractionHand.MAIN_HAND);
	}

	/** Clicks the first widget whose message starts with the text. */
	public static boolean clickWidget(Minecraft client, String message) {
		AbstractWidget widget = client.screen.children().stream().filter(w -> w.getMessage().getString().startsWith(message)).findFirst().orElseThrow();
		// Left-clicks one pixel inside the widget's top-left corner. orElseThrow fails the test
		// when no widget matches.
		return client.screen.mouseClicked(new MouseButtonEvent(widget.getX() + 1, widget.getY() + 1, 0), false);
	}

	/** Clicks where the screen draws the n-th text that starts with the label. */
	public static boolean clickText(Minecraft client, String label, int nth, int button) {
		// nth counts matches from 0. button 0 is the left mouse button and 1 the right.
		GuiGraphicsExtractor.Text text = shown(client).texts.stream().filter(t -> t.text().startsWith(label)).skip(nth).findFirst().orElseThrow();
		return client.screen.mouseClicked(new MouseButtonEvent(text.x() + 1, text.y() + 1, button), false);
	}

	/** One frame of the open screen, with the mouse in a corner. */
	public static GuiGraphicsExtractor shown(Minecraft client) {
		// Renders with the mouse at 0,0.
		return client.screen.render(0, 0);
	}

	public static List<String> shownTexts(Minecraft client) {
		return shown(client).texts.stream().map(GuiGraphicsExtractor.Text::text).toList();
	}

	public static void tick(Minecraft client, int ticks) {
		for (int i = 0; i < ticks; i++) client.tick();
	}

	public static String lastChat(ServerPlayer player) {
		// Returns an empty string when nothing has been said yet, so callers can compare without a
		// null check.
		return player.chat.isEmpty() ? "" : player.chat.get(player.chat.size() - 1).getString();
	}

	private TestGame() {}
}
