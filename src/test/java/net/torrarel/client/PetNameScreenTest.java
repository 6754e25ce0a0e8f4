/*
 * Covers the naming screen that opens when quick naming is on and the tagger is used on a tamed
 * wolf. setUp opens the screen. type fills the first child edit box, and each test then clicks a
 * button by its label. A confirmed name is applied a client tick after the screen closes, a blank
 * name is refused with a chat message, and Cancel closes the screen without tagging.
 */
package net.torrarel.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.client.gui.components.EditBox;
import net.minecraft.world.entity.TamableAnimal;
import net.torrarel.GameTest;
import net.torrarel.TestGame;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class PetNameScreenTest extends GameTest {
    private TamableAnimal wolf;

    @BeforeEach
    void setUp() {
        config.quickNameEnabled = true;
        wolf = TestGame.tamedWolf(player, 2, 0);
        TestGame.useTagger(player, wolf);
        // One client tick after using the tagger is enough for the naming screen to be open.
        client.tick();
        assertInstanceOf(PetNameScreen.class, client.screen);
    }

    private void type(String name) {
        ((EditBox) client.screen.children().get(0)).setValue(name);
    }

    @Test
    void theConfirmedNameNamesAndTagsThePet() {
        // The 35-character name is cut to its first 31 characters, dropping " Dog". The pet then
        // gets both the shortened name and the "pet" tag.
        type("Biscuit the Brave and Very Good Dog");
        TestGame.clickWidget(client, "Name and tag");
        assertNull(client.screen);
        client.tick();
        assertEquals("Biscuit the Brave and Very Good", wolf.getCustomName().getString());
        assertTrue(wolf.entityTags().contains("pet"));
        assertEquals("Tagged Biscuit the Brave and Very Good.", TestGame.lastChat(player));
    }

    @Test
    void blankNameIsRefusedAndCancelJustCloses() {
        // A name of only spaces counts as empty, so the wolf stays nameless. The second use of the
        // tagger reopens the screen to test the Cancel path.
        type("   ");
        TestGame.clickWidget(client, "Name and tag");
        client.tick();
        assertEquals("The name cannot be empty.", TestGame.lastChat(player));
        assertFalse(wolf.hasCustomName());

        TestGame.useTagger(player, wolf);
        client.tick();
        TestGame.clickWidget(client, "Cancel");
        client.tick();
        assertNull(client.screen);
        assertFalse(wolf.entityTags().contains("pet"));
    }
}
