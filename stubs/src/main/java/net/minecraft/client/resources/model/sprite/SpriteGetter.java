// Stand-in for Minecraft 26.1: finds a sprite's texture.
package net.minecraft.client.resources.model.sprite;

import java.net.URL;

public interface SpriteGetter {
    /** The texture file, or null when it is missing. */
    URL get(SpriteId sprite);
}
