/*
 * Drives the pet list screen with mouse clicks and checks what the server then does to the pets,
 * the registry and the player. openListWithBellAndTagger gives the player both items and opens the
 * list with the B key. Most clicks are followed by two ticks so the sent action reaches the server
 * before the check. Button 0 is a left click and button 1 a right click.
 */
package net.torrarel.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.gui.screens.ConfirmScreen;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.item.ItemStack;
import net.torrarel.GameTest;
import net.torrarel.TestGame;
import net.torrarel.TorraRelItems;
import net.torrarel.registry.PetRegistry;
import org.junit.jupiter.api.Test;

/** What a player does with the mouse in the pet list, and what the server then does. */
class PetListActionsTest extends GameTest {
    private void openListWithBellAndTagger() {
        player.getInventory().add(new ItemStack(TorraRelItems.PET_BELL));
        player.getInventory().add(new ItemStack(TorraRelItems.PET_TAGGER));
        // B opens the pet list; two ticks let the key press open the screen.
        KeyMapping.click(InputConstants.KEY_B);
        TestGame.tick(client, 2);
    }

    private boolean atPlayer(TamableAnimal pet) {
        return pet.position().distanceTo(player.position()) < 0.01;
    }

    @Test
    void rowClicksAndRowButtonsRecallPinAndUntag() {
        TamableAnimal rex = TestGame.taggedWolf(player, "Rex", 3);
        TamableAnimal max = TestGame.taggedWolf(player, "Max", 6);
        openListWithBellAndTagger();

        // A left click on a pet's name recalls it.
        TestGame.clickText(client, "Rex", 0, 0);
        TestGame.tick(client, 2);
        assertTrue(atPlayer(rex));
        // Clicking the hollow star pins the pet, and its row then shows a filled star before the
        // name.
        TestGame.clickText(client, "\u2606", 0, 0);
        TestGame.tick(client, 2);
        assertTrue(TestGame.shownTexts(client).contains("\u2605 Rex"));
        assertTrue(PetRegistry.get(player.getServer()).getRecord(rex.getUUID()).pinned);
        // The second Recall button, on Max's row.
        TestGame.clickText(client, "Recall", 1, 0);
        TestGame.tick(client, 2);
        assertTrue(atPlayer(max));

        // A left click on Untag removes Rex's tag and a right click on Max's name removes Max's,
        // after which the list shows "Untagged (2)".
        TestGame.clickText(client, "Untag", 0, 0);
        TestGame.clickText(client, "Max", 0, 1);
        TestGame.tick(client, 2);
        assertFalse(rex.entityTags().contains("pet"));
        assertFalse(max.entityTags().contains("pet"));
        assertTrue(TestGame.shownTexts(client).contains("Untagged (2)"));
    }

    @Test
    void shiftClickSelectsRowsThatRecallTogether() {
        TamableAnimal a = TestGame.taggedWolf(player, "Alpha", 20);
        TamableAnimal b = TestGame.taggedWolf(player, "Beta", 30);
        openListWithBellAndTagger();
        // With Shift held, both left and right clicks on names select rows instead of acting, so
        // Alpha stays at x 20.5 until the selection is recalled.
        client.getWindow().setKeyDown(InputConstants.KEY_LSHIFT, true);
        TestGame.clickText(client, "Alpha", 0, 0);
        TestGame.clickText(client, "Beta", 0, 1);
        client.getWindow().setKeyDown(InputConstants.KEY_LSHIFT, false);
        assertEquals(20.5, a.getX());

        TestGame.clickWidget(client, "Recall selected");
        TestGame.tick(client, 2);
        assertTrue(atPlayer(a) && atPlayer(b));
    }

    @Test
    void deadPetsAreRevivedRemovedOrVisitedAfterConfirming() {
        TamableAnimal ghost = TestGame.taggedWolf(player, "Ghost", 12);
        TamableAnimal gone = TestGame.taggedWolf(player, "Gone", 40);
        ghost.hurt(1000);
        gone.hurt(1000);
        openListWithBellAndTagger();

        // Revive opens a confirmation first, and Yes goes back to the list before the server
        // revives the pet.
        TestGame.clickText(client, "Revive", 0, 0);
        assertInstanceOf(ConfirmScreen.class, client.screen);
        TestGame.clickWidget(client, "Yes");
        assertInstanceOf(PetListScreen.class, client.screen);
        TestGame.tick(client, 2);
        assertTrue(player.level().getEntity(ghost.getUUID()).isAlive());

        // A right click on a dead pet's name copies its death place, shown as 41 64 1 for a death
        // at x 40.5.
        TestGame.clickText(client, "Gone", 0, 1);
        assertEquals("Death place copied: 41 64 1", TestGame.lastChat(player));
        // With Control held the same click asks to teleport there: No leaves the player at x 0.5,
        // and Yes moves them to 40.5.
        client.getWindow().setKeyDown(InputConstants.KEY_LCONTROL, true);
        TestGame.clickText(client, "Gone", 0, 1);
        TestGame.clickWidget(client, "No");
        TestGame.tick(client, 2);
        assertEquals(0.5, player.getX());
        TestGame.clickText(client, "Gone", 0, 1);
        TestGame.clickWidget(client, "Yes");
        TestGame.tick(client, 2);
        assertEquals(40.5, player.getX());

        // With confirmation off, Remove acts at once and the record is gone.
        config.petListConfirmDestructiveActions = false;
        TestGame.clickText(client, "Remove", 0, 0);
        TestGame.tick(client, 2);
        assertEquals(null, PetRegistry.get(player.getServer()).getRecord(gone.getUUID()));
    }
}
