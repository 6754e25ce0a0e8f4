// Stand-in for Minecraft 26.1: the single-player start. Loads the mods, starts a world with one player,
// then runs each line of standard input as a console command and stops the server at the end of input.
package net.minecraft.client.main;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import net.minecraft.client.Minecraft;
import net.minecraft.server.MinecraftServer;

public final class Main {
    public static void main(String[] args) throws IOException {
        Minecraft client = Minecraft.start(Path.of(args.length > 0 ? args[0] : "run"), "world", "Player");
        MinecraftServer server = client.getSingleplayerServer();
        System.out.println("World started; type console commands such as: torrarel exportRegistry");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            if (line.isBlank()) continue;
            System.out.println("> " + line);
            server.runCommand(line.trim());
            client.tick();
        }
        server.stop();
        System.out.println("Server stopped.");
    }

    private Main() {}
}
