// Stand-in for Fabric API: lets mods add to a creative tab's items.
package net.fabricmc.fabric.api.creativetab.v1;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.CreativeModeTab;

public final class CreativeModeTabEvents {
    private static final Map<ResourceKey<CreativeModeTab>, Event<Consumer<FabricCreativeModeTabOutput>>> EVENTS = new HashMap<>();

    public static Event<Consumer<FabricCreativeModeTabOutput>> modifyOutputEvent(ResourceKey<CreativeModeTab> tab) {
        return EVENTS.computeIfAbsent(tab, k -> new Event<>());
    }

    private CreativeModeTabEvents() {}
}
