// Stand-in for Minecraft 26.1: a sprite in an atlas.
package net.minecraft.client.resources.model.sprite;

import net.minecraft.resources.Identifier;

public record SpriteId(Identifier atlas, Identifier texture) {
}
