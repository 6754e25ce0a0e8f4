// Stand-in for Minecraft 26.1: one player's advancement progress.
package net.minecraft.server;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.advancements.AdvancementProgress;

public class PlayerAdvancements {
    private final Map<AdvancementHolder, AdvancementProgress> progress = new HashMap<>();

    public AdvancementProgress getOrStartProgress(AdvancementHolder advancement) {
        return progress.computeIfAbsent(advancement, a -> new AdvancementProgress(a.criteria()));
    }

    public boolean award(AdvancementHolder advancement, String criterion) {
        boolean granted = getOrStartProgress(advancement).grantProgress(criterion);
        // Completion only prints; Minecraft also grants rewards and may announce it.
        if (granted && getOrStartProgress(advancement).isDone()) System.out.println("[advancement] " + advancement.id() + " made");
        return granted;
    }
}
