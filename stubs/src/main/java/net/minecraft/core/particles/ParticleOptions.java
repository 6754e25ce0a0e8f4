// Stand-in for Minecraft 26.1: a particle type.
package net.minecraft.core.particles;

import net.minecraft.resources.Identifier;

public record ParticleOptions(Identifier id) {
}
