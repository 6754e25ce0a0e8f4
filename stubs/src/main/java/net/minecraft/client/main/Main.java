// Stand-in for Minecraft 26.1: the single-player start. Loads the mods, starts a world with one player, plays a
// short session as a player would, then runs each line of standard input as a console command and stops the
// server at the end of input.
package net.minecraft.client.main;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.item.ItemStack;

public final class Main {
    /**
     * Unlike the game's entry point, which parses options and opens a window, this joins a world
     * directly and then reads console commands from standard input.
     */
    public static void main(String[] args) throws IOException {
        Minecraft client = Minecraft.start(Path.of(args.length > 0 ? args[0] : "run"), "world", "Player");
        MinecraftServer server = client.getSingleplayerServer();
        playSession(client, (ServerPlayer) client.player);

        System.out.println("Console ready; type commands such as: torrarel exportRegistry");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            if (line.isBlank()) continue;
            System.out.println("> " + line);
            server.runCommand(line.trim());
            // One tick follows each command, where the game ticks twenty times a second on its
            // own.
            client.tick();
        }
        server.stop();
        System.out.println("Server stopped.");
    }

    /** A tamed wolf is tagged and named, the player walks off and rings the bell, then opens the pet list. */
    private static void playSession(Minecraft client, ServerPlayer player) {
        TamableAnimal wolf = EntityType.WOLF.create(player.level(), EntitySpawnReason.COMMAND);
        wolf.setTame(true, true);
        wolf.setOwner(player);
        wolf.snapTo(player.getX() + 2, player.getY(), player.getZ(), 0.0F, 0.0F);
        player.level().addFreshEntity(wolf);
        System.out.println("A tamed wolf stands at " + wolf.position());

        hold(player, "pet_tagger");
        player.interactOn(wolf, InteractionHand.MAIN_HAND);
        client.tick();
        if (client.screen != null) {
            System.out.println("Screen: " + client.screen.getTitle().getString() + "; typing \"Rex\"");
            ((EditBox) client.screen.children().get(0)).setValue("Rex");
            AbstractWidget confirm = client.screen.children().get(1);
            client.screen.mouseClicked(new MouseButtonEvent(confirm.getX() + 1, confirm.getY() + 1, 0), false);
        }
        client.tick();
        System.out.println("The wolf is now " + wolf.getName().getString() + ", tags " + wolf.entityTags());

        player.snapTo(player.getX() + 40, player.getY(), player.getZ(), 0.0F, 0.0F);
        System.out.println("The player walks to " + player.position() + "; Rex is at " + wolf.position());
        player.getInventory().selected = 1;
        hold(player, "pet_bell");
        System.out.println("Ringing the Pet Bell: " + player.useItem(InteractionHand.MAIN_HAND) + "; Rex is at " + wolf.position());

        KeyMapping.click(InputConstants.KEY_B);
        client.tick();
        client.tick();
        System.out.println("Pressed B; the screen shows:");
        for (GuiGraphicsExtractor.Text text : client.screen.render(0, 0).texts) System.out.println("  " + text.text());
        client.setScreen(null);
    }

    private static void hold(ServerPlayer player, String item) {
        player.setItemInHand(InteractionHand.MAIN_HAND,
            new ItemStack(BuiltInRegistries.ITEM.getValue(Identifier.fromNamespaceAndPath("bell-of-companions", item))));
    }

    private Main() {}
}
