// Stand-in for Minecraft 26.1: a network packet.
package net.minecraft.network.protocol;

public interface Packet<T> {
}
