// Stand-in for Minecraft 26.1: the camera of a frame.
package net.minecraft.client.renderer.state.level;

public class CameraRenderState {
}
