// Stand-in for Fabric API: the items a creative tab shows.
package net.fabricmc.fabric.api.creativetab.v1;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class FabricCreativeModeTabOutput {
    private final List<ItemStack> items = new ArrayList<>();

    public void accept(Item item) { items.add(new ItemStack(item)); }

    public List<ItemStack> items() { return items; }
}
