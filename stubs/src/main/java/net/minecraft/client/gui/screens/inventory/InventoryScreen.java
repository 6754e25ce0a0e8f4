// Stand-in for Minecraft 26.1: draws an entity in a box (kept in the frame, not drawn).
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.world.entity.LivingEntity;

public final class InventoryScreen {
    public static void extractEntityInInventoryFollowsMouse(GuiGraphicsExtractor graphics, int x1, int y1, int x2, int y2, int size,
            float yOffset, float mouseX, float mouseY, LivingEntity entity) {
        graphics.entities.add(entity);
    }

    private InventoryScreen() {}
}
