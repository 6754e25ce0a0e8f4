// Stand-in for Minecraft 26.1: collects what renderers submit for drawing.
package net.minecraft.client.renderer;

import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.resources.model.sprite.SpriteGetter;
import net.minecraft.client.resources.model.sprite.SpriteId;

public class SubmitNodeCollector {
    public record Submitted(Object model, Object state, SpriteId sprite, java.net.URL texture, int light) {}

    public final List<Submitted> submitted = new ArrayList<>();

    public <S> void submitModel(Object model, S state, PoseStack poseStack, int light, int overlay, int tint, SpriteId sprite,
            SpriteGetter sprites, int outlineColor, ModelFeatureRenderer.CrumblingOverlay crumbling) {
        submitted.add(new Submitted(model, state, sprite, sprites.get(sprite), light));
    }
}
