// Stand-in for Minecraft 26.1: texture atlases.
package net.minecraft.client.renderer;

import net.minecraft.resources.Identifier;

public final class Sheets {
    public static final Mapper BLOCKS_MAPPER = new Mapper(Identifier.withDefaultNamespace("textures/atlas/blocks.png"));

    public record Mapper(Identifier sheet) {
    }

    private Sheets() {}
}
