// Stand-in for Minecraft 26.1: the bell model; it keeps the animation state it was set up with.
package net.minecraft.client.model.object.bell;

import net.minecraft.core.Direction;
import net.minecraft.resources.Identifier;

public class BellModel {
    private State state;

    public BellModel(Identifier layer) {
    }

    public State state() { return state; }

    public void setupAnim(State state) { this.state = state; }

    public record State(float ticks, Direction shakeDirection) {
    }
}
