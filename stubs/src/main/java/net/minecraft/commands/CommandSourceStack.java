// Stand-in for Minecraft 26.1: who runs a command; the console prints and keeps what it is told.
package net.minecraft.commands;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;

public class CommandSourceStack {
    private final MinecraftServer server;
    private final boolean silent;
    public final List<Component> successes = new ArrayList<>();
    public final List<Component> failures = new ArrayList<>();

    public CommandSourceStack(MinecraftServer server, boolean silent) {
        this.server = server;
        this.silent = silent;
    }

    public MinecraftServer getServer() { return server; }

    public CommandSourceStack withSuppressedOutput() { return new CommandSourceStack(server, true); }

    /**
     * broadcastToOps is ignored here; in the game it also shows the message to other operators.
     */
    public void sendSuccess(Supplier<Component> message, boolean broadcastToOps) {
        if (silent) return;
        Component text = message.get();
        successes.add(text);
        System.out.println(text.getString());
    }

    public void sendFailure(Component message) {
        if (silent) return;
        failures.add(message);
        System.out.println("[failed] " + message.getString());
    }
}
