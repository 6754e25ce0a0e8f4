// Stand-in for Minecraft 26.1: the vanilla particle types that the mod names.
package net.minecraft.core.particles;

import net.minecraft.resources.Identifier;

public final class ParticleTypes {
    public static final ParticleOptions HEART = of("heart");
    public static final ParticleOptions HAPPY_VILLAGER = of("happy_villager");
    public static final ParticleOptions NOTE = of("note");
    public static final ParticleOptions FLAME = of("flame");
    public static final ParticleOptions SOUL_FIRE_FLAME = of("soul_fire_flame");
    public static final ParticleOptions CLOUD = of("cloud");
    public static final ParticleOptions ENCHANT = of("enchant");
    public static final ParticleOptions CRIT = of("crit");
    public static final ParticleOptions SMOKE = of("smoke");
    public static final ParticleOptions PORTAL = of("portal");
    public static final ParticleOptions POOF = of("poof");

    /**
     * Builds an id only; Minecraft's ParticleTypes registers each type in the particle type
     * registry.
     */
    private static ParticleOptions of(String name) {
        return new ParticleOptions(Identifier.withDefaultNamespace(name));
    }

    private ParticleTypes() {}
}
