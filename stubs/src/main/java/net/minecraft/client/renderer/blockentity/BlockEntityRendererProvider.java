// Stand-in for Minecraft 26.1: makes a block entity renderer.
package net.minecraft.client.renderer.blockentity;

import net.minecraft.client.resources.model.sprite.SpriteGetter;
import net.minecraft.resources.Identifier;

public interface BlockEntityRendererProvider<T, S> {
    BlockEntityRenderer<T, S> create(Context context);

    class Context {
        /** Finds the texture of assets/<namespace>/textures/<path>.png on the classpath. */
        public SpriteGetter sprites() {
            return sprite -> Context.class.getClassLoader().getResource(
                "assets/" + sprite.texture().getNamespace() + "/textures/" + sprite.texture().getPath() + ".png");
        }

        /**
         * Gives the id back, not a baked ModelPart.
         */
        public Identifier bakeLayer(Identifier layer) { return layer; }
    }
}
