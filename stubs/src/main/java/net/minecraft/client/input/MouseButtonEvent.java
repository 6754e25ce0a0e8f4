// Stand-in for Minecraft 26.1: a mouse click (button 0 left, 1 right).
package net.minecraft.client.input;

public record MouseButtonEvent(double x, double y, int button) {
}
