// Stand-in for Minecraft 26.1: model layer ids.
package net.minecraft.client.model.geom;

import net.minecraft.resources.Identifier;

public final class ModelLayers {
    public static final Identifier BELL = Identifier.withDefaultNamespace("bell");

    private ModelLayers() {}
}
