// Stand-in for Minecraft 26.1: a bell's render state.
package net.minecraft.client.renderer.blockentity.state;

import net.minecraft.core.Direction;

public class BellRenderState extends BlockEntityRenderState {
    public float ticks;
    public Direction shakeDirection;
}
