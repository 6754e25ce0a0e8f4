// Stand-in for Minecraft 26.1: the vanilla items that the mod names.
package net.minecraft.world.item;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public final class Items {
    public static final Item NAME_TAG = register("name_tag");

    private static Item register(String name) {
        Identifier id = Identifier.withDefaultNamespace(name);
        // Gives a plain Item; Minecraft's name tag is a NameTagItem.
        return Registry.register(BuiltInRegistries.ITEM, id, new Item(new Item.Properties().setId(ResourceKey.create(Registries.ITEM, id))));
    }

    private Items() {}
}
