// Stand-in for Minecraft 26.1: the client of single player, joined to its integrated server.
package net.minecraft.client;

import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.Queue;

import com.mojang.blaze3d.platform.Window;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

public class Minecraft {
    public static final int GUI_WIDTH = 427;
    public static final int GUI_HEIGHT = 240;
    private static Minecraft instance;

    public final Font font = new Font();
    public Screen screen;
    public ClientLevel level;
    public Player player;
    private final Window window = new Window();
    private final Queue<Runnable> tasks = new ArrayDeque<>();
    private final MinecraftServer server;

    private Minecraft(MinecraftServer server, ServerPlayer player) {
        this.server = server;
        this.player = player;
        this.level = new ClientLevel(player.level());
    }

    /** Single player: loads the mods (once), starts the world's integrated server and joins it with one player. */
    public static Minecraft start(Path gameDir, String worldName, String playerName) {
        FabricLoader.getInstance().launch(gameDir);
        MinecraftServer server = new MinecraftServer(FabricLoader.getInstance().getGameDir().resolve("saves").resolve(worldName));
        instance = new Minecraft(server, server.addPlayer(playerName));
        return instance;
    }

    public static Minecraft getInstance() { return instance; }

    public MinecraftServer getSingleplayerServer() { return server; }

    public Window getWindow() { return window; }

    public void setScreen(Screen next) {
        if (screen != null) screen.removed();
        screen = next;
        // The screen always gets a fixed 427 by 240 size here; the game uses the window's scaled
        // size.
        if (next != null) next.init(this, GUI_WIDTH, GUI_HEIGHT);
    }

    public void execute(Runnable task) { tasks.add(task); }

    /** One game tick: the server's, then the client's tasks, END_CLIENT_TICK and the screen. */
    public void tick() {
        server.tick();
        // Here the client level is a view of the player's server level, remade when the player
        // changes level; in the game it is a separate copy kept in sync.
        if (level.source() != player.level()) level = new ClientLevel((net.minecraft.server.level.ServerLevel) player.level());
        for (Runnable task; (task = tasks.poll()) != null; ) task.run();
        ClientTickEvents.END_CLIENT_TICK.listeners().forEach(l -> l.accept(this));
        if (screen != null) screen.tick();
    }
}
