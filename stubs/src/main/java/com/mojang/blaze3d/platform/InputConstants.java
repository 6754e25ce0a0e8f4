// Stand-in for Blaze3D: key codes (GLFW numbering) and key state.
package com.mojang.blaze3d.platform;

public final class InputConstants {
    public static final int KEY_B = 66;
    public static final int KEY_LSHIFT = 340;
    public static final int KEY_LCONTROL = 341;

    public enum Type {
        KEYSYM
    }

    /**
     * Reads the key set kept by the stub Window, unlike the game, which asks GLFW.
     */
    public static boolean isKeyDown(Window window, int key) {
        return window.isKeyDown(key);
    }

    private InputConstants() {}
}
