// Stand-in for Minecraft 26.1: a stack of items with durability.
package net.minecraft.world.item;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.level.Level;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack(null, 0);

    private final Item item;
    private int count;
    private int damage;

    public ItemStack(Item item) {
        this(item, 1);
    }

    public ItemStack(Item item, int count) {
        this.item = item;
        this.count = count;
    }

    public boolean isEmpty() { return item == null || count <= 0; }
    public Item getItem() { return isEmpty() ? null : item; }
    public boolean is(Item other) { return !isEmpty() && item == other; }
    public int getDamageValue() { return damage; }
    public boolean isDamaged() { return damage > 0; }

    /** Adds damage; the stack breaks (becomes empty) when the damage reaches the item's durability. */
    public void hurtAndBreak(int amount, LivingEntity owner, EquipmentSlot slot) {
        if (isEmpty() || item.getMaxDamage() <= 0) return;
        damage += amount;
        // Empties the whole stack here; Minecraft shrinks it by one and skips creative players.
        if (damage >= item.getMaxDamage()) count = 0;
    }

    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        return item.use(level, player, hand);
    }

    /** The lines a tooltip shows: the name, then what the item adds. */
    public List<Component> getTooltipLines(Item.TooltipContext context, Player player, TooltipFlag flag) {
        List<Component> lines = new ArrayList<>();
        lines.add(item.getName());
        // Only the name and the item's own text here; Minecraft also adds enchantment, attribute
        // and advanced lines.
        item.appendHoverText(this, context, TooltipDisplay.DEFAULT, lines::add, flag);
        return lines;
    }
}
