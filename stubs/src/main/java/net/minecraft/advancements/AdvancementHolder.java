// Stand-in for Minecraft 26.1: an advancement and the names of its criteria.
package net.minecraft.advancements;

import java.util.List;

import net.minecraft.resources.Identifier;

/**
 * Minecraft's holder keeps the advancement itself, not criteria names.
 */
public record AdvancementHolder(Identifier id, List<String> criteria) {
}
