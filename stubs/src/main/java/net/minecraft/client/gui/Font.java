// Stand-in for Minecraft 26.1: a font where every character is 6 pixels wide.
package net.minecraft.client.gui;

public class Font {
    /**
     * Minecraft's font gives each glyph its own width.
     */
    public int width(String text) { return text.length() * 6; }
}
