// Stand-in for Blaze3D: the transform stack handed to renderers (no drawing in the stand-in).
package com.mojang.blaze3d.vertex;

/**
 * Empty in this stub, unlike the game's PoseStack, which keeps a stack of pose matrices.
 */
public class PoseStack {
}
