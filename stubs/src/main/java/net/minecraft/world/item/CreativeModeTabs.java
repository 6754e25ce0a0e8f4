// Stand-in for Minecraft 26.1: the vanilla creative tabs; building a tab's contents fires the Fabric output event.
package net.minecraft.world.item;

import java.util.List;

import net.fabricmc.fabric.api.creativetab.v1.CreativeModeTabEvents;
import net.fabricmc.fabric.api.creativetab.v1.FabricCreativeModeTabOutput;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public final class CreativeModeTabs {
    public static final ResourceKey<CreativeModeTab> TOOLS_AND_UTILITIES =
        ResourceKey.create(Registries.CREATIVE_MODE_TAB, Identifier.withDefaultNamespace("tools_and_utilities"));

    /**
     * The tools tab starts with the name tag alone before the Fabric listeners add theirs, and
     * every other tab starts empty.
     */
    public static List<ItemStack> buildContents(ResourceKey<CreativeModeTab> tab) {
        FabricCreativeModeTabOutput output = new FabricCreativeModeTabOutput();
        if (tab.equals(TOOLS_AND_UTILITIES)) output.accept(Items.NAME_TAG);
        CreativeModeTabEvents.modifyOutputEvent(tab).listeners().forEach(l -> l.accept(output));
        return output.items();
    }

    private CreativeModeTabs() {}
}
