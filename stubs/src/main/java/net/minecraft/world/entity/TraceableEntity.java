// Stand-in for Minecraft 26.1: an entity that has an owner.
package net.minecraft.world.entity;

public interface TraceableEntity {
    Entity getOwner();
}
