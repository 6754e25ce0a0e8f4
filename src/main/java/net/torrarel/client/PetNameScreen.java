package net.torrarel.client;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.torrarel.net.TagAndNamePayload;

/**
 * Minimal text-entry screen for naming a creature. Pressing confirm sends {@link TagAndNamePayload}
 * to the server with the target entity, the typed name and the hand used.
 */
public class PetNameScreen extends Screen {
    /** Maximum number of characters accepted by the name field. */
    private static final int MAX_NAME_LENGTH = 32;

    private final LivingEntity target;
    private final InteractionHand hand;
    private EditBox nameField;

    public PetNameScreen(LivingEntity target, InteractionHand hand) {
        super(Component.translatable("screen.bell-of-companions.name.title"));
        this.target = target;
        this.hand = hand;
    }

    @Override
    protected void init() {
        int fieldWidth = 200;
        int fieldHeight = 20;
        int cx = this.width / 2;
        int cy = this.height / 2;

        // Centered horizontally; the 20-tall field spans cy-10 to cy+10, so the buttons at cy+20
        // leave a 10-pixel gap below it.
        this.nameField = new EditBox(this.font, cx - fieldWidth / 2, cy - 10, fieldWidth, fieldHeight, Component.empty());
        // Caps typed input at 32 characters; the trimmed submission can be shorter but never
        // longer.
        this.nameField.setMaxLength(MAX_NAME_LENGTH);
        this.addRenderableWidget(this.nameField);
        this.setInitialFocus(this.nameField);

        // Confirm sits left of center (cx-104 to cx-4) and cancel right (cx+4 to cx+104), leaving
        // an 8-pixel gap between them.
        this.addRenderableWidget(Button.builder(
                Component.translatable("screen.bell-of-companions.name.confirm"), b -> this.submit()
        ).bounds(cx - 104, cy + 20, 100, 20).build());

        this.addRenderableWidget(Button.builder(
                Component.translatable("screen.bell-of-companions.name.cancel"), b -> this.onClose()
        ).bounds(cx + 4, cy + 20, 100, 20).build());
    }

    @Override
    public void tick() {
        super.tick();
    }

    @Override
    public void onClose() {
        // Clearing the screen returns to the game rather than to any parent screen.
        Minecraft.getInstance().setScreen(null);
    }

    /** Submit the typed name (possibly blank) to the server and close. */
    private void submit() {
        // Leading and trailing spaces are dropped, so input of only spaces is sent as an empty
        // string.
        String name = this.nameField.getValue().trim();
        // The entity is identified by its numeric id, and the hand is sent so the server knows
        // which held item was used.
        ClientPlayNetworking.send(new TagAndNamePayload(this.target.getId(), name, this.hand));
        this.onClose();
    }
}
