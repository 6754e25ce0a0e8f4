// Stand-in for Minecraft 26.1: chat colours.
package net.minecraft;

public enum ChatFormatting {
    /**
     * Only three of Minecraft's formatting codes.
     */
    GRAY, YELLOW, WHITE
}
