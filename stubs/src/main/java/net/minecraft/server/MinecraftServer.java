// Stand-in for Minecraft 26.1: the integrated server with three levels, players, commands and advancements.
package net.minecraft.server;

import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.LevelResource;

public class MinecraftServer {
    private final Path worldFolder;
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList();
    private final Commands commands = new Commands();
    private final ServerAdvancementManager advancements = new ServerAdvancementManager();
    private final Queue<Runnable> tasks = new ArrayDeque<>();
    private final CommandSourceStack console = new CommandSourceStack(this, false);

    public MinecraftServer(Path worldFolder) {
        this.worldFolder = worldFolder;
        for (ResourceKey<Level> key : List.of(Level.OVERWORLD, Level.NETHER, Level.END)) levels.put(key, new ServerLevel(this, key));
        // Listeners get null for the build context and environment, unlike Fabric.
        CommandRegistrationCallback.EVENT.listeners().forEach(l -> l.register(commands.getDispatcher(), null, null));
    }

    public Path getWorldPath(LevelResource resource) { return worldFolder.resolve(resource.id()).normalize(); }
    public ServerLevel getLevel(ResourceKey<Level> key) { return levels.get(key); }
    public ServerLevel overworld() { return levels.get(Level.OVERWORLD); }
    public Iterable<ServerLevel> getAllLevels() { return levels.values(); }
    public PlayerList getPlayerList() { return playerList; }
    public Commands getCommands() { return commands; }
    public ServerAdvancementManager getAdvancements() { return advancements; }
    public CommandSourceStack createCommandSourceStack() { return console; }

    /** Joins a player at the overworld spawn. */
    public ServerPlayer addPlayer(String name) {
        ServerPlayer player = new ServerPlayer(this, overworld(), name);
        player.snapTo(0.5, 64.0, 0.5, 0.0F, 0.0F);
        overworld().addFreshEntity(player);
        playerList.getPlayers().add(player);
        return player;
    }

    /**
     * Always queued for the next tick; Minecraft runs it at once when called on the server thread
     * outside another task.
     */
    public void execute(Runnable task) { tasks.add(task); }

    /** One game tick: queued tasks, game time, then END_SERVER_TICK. */
    public void tick() {
        for (Runnable task; (task = tasks.poll()) != null; ) task.run();
        levels.values().forEach(ServerLevel::tick);
        // START_SERVER_TICK never fires here; Fabric fires it at the start of each tick.
        ServerTickEvents.END_SERVER_TICK.listeners().forEach(l -> l.accept(this));
    }

    /** Runs a console command and returns its result; a command that cannot be parsed reports a failure. */
    public int runCommand(String command) {
        try {
            return commands.getDispatcher().execute(command.startsWith("/") ? command.substring(1) : command, console);
        } catch (CommandSyntaxException e) {
            console.sendFailure(Component.literal(e.getMessage()));
            return 0;
        }
    }

    public void stop() {
        // Only SERVER_STOPPING fires; Fabric also fires SERVER_STOPPED, and nothing is saved here.
        ServerLifecycleEvents.SERVER_STOPPING.listeners().forEach(l -> l.accept(this));
    }
}
