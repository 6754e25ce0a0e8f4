// Stand-in for Minecraft 26.1: a player's inventory.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.world.item.ItemStack;

public class Inventory {
    public final List<ItemStack> items = new ArrayList<>(Collections.nCopies(36, ItemStack.EMPTY));
    public ItemStack offhand = ItemStack.EMPTY;
    public int selected;

    public ItemStack getSelected() { return items.get(selected); }

    /** Puts the stack into the first empty slot; false when the inventory is full. */
    public boolean add(ItemStack stack) {
        // Never merges into a matching stack, unlike Minecraft's Inventory.add.
        int free = items.indexOf(ItemStack.EMPTY);
        if (free < 0) return false;
        items.set(free, stack);
        return true;
    }

    /** True when a slot holds the same item as the given stack. */
    public boolean contains(ItemStack stack) {
        if (offhand.is(stack.getItem())) return true;
        return items.stream().anyMatch(s -> s.is(stack.getItem()));
    }
}
