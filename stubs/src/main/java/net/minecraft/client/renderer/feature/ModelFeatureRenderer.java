// Stand-in for Minecraft 26.1: model drawing features.
package net.minecraft.client.renderer.feature;

public final class ModelFeatureRenderer {
    /** How far a block is broken, drawn over its model. */
    public record CrumblingOverlay(int progress) {
    }

    private ModelFeatureRenderer() {}
}
