// Stand-in for Minecraft 26.1: which tooltip parts are shown (all, in the stand-in).
package net.minecraft.world.item.component;

public final class TooltipDisplay {
    public static final TooltipDisplay DEFAULT = new TooltipDisplay();
}
