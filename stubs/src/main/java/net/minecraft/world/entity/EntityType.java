// Stand-in for Minecraft 26.1: entity types, with the vanilla ones that runs need.
package net.minecraft.world.entity;

import java.util.function.BiFunction;
import java.util.function.Function;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.animal.fox.Fox;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.npc.wanderingtrader.WanderingTrader;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;

/**
 * Each type fixes its entity's maximum health and height here, where Minecraft takes health from
 * the entity's attributes and size from its dimensions.
 */
public final class EntityType<T extends Entity> {
    public static final EntityType<TamableAnimal> WOLF = register("wolf", TamableAnimal::new, 40.0F, 0.85F);
    public static final EntityType<TamableAnimal> CAT = register("cat", TamableAnimal::new, 10.0F, 0.7F);
    public static final EntityType<Fox> FOX = register("fox", Fox::new, 10.0F, 0.7F);
    public static final EntityType<Mob> PIG = register("pig", Mob::new, 10.0F, 0.9F);
    public static final EntityType<Villager> VILLAGER = register("villager", Villager::new, 20.0F, 1.95F);
    public static final EntityType<WanderingTrader> WANDERING_TRADER = register("wandering_trader", WanderingTrader::new, 20.0F, 1.95F);
    public static final EntityType<Monster> ZOMBIE = register("zombie", Monster::new, 20.0F, 1.95F);
    public static final EntityType<Monster> SKELETON = register("skeleton", Monster::new, 20.0F, 1.99F);
    public static final EntityType<Player> PLAYER = register("player", null, 20.0F, 1.8F);

    private final BiFunction<EntityType<T>, Level, T> factory;
    private final String descriptionId;
    private final float maxHealth;
    private final float height;

    private EntityType(BiFunction<EntityType<T>, Level, T> factory, String descriptionId, float maxHealth, float height) {
        this.factory = factory;
        this.descriptionId = descriptionId;
        this.maxHealth = maxHealth;
        this.height = height;
    }

    private static <T extends Entity> EntityType<T> register(String name, BiFunction<EntityType<T>, Level, T> factory, float maxHealth, float height) {
        return Registry.register(BuiltInRegistries.ENTITY_TYPE, Identifier.withDefaultNamespace(name),
            new EntityType<>(factory, "entity.minecraft." + name, maxHealth, height));
    }

    public T create(Level level, EntitySpawnReason reason) {
        return factory == null ? null : factory.apply(this, level);
    }

    public String getDescriptionId() { return descriptionId; }
    public float maxHealth() { return maxHealth; }
    public float height() { return height; }

    /** Builds the entity that the tag's "id" names and loads the rest of the tag into it. */
    public static Entity loadEntityRecursive(CompoundTag tag, Level level, EntitySpawnReason reason, Function<Entity, Entity> onLoaded) {
        Identifier id = Identifier.tryParse(tag.getString("id").orElse(""));
        EntityType<?> type = id == null ? null : BuiltInRegistries.ENTITY_TYPE.getValue(id);
        Entity entity = type == null ? null : type.create(level, reason);
        if (entity == null) return null;
        entity.load(ValueInput.of(tag));
        return onLoaded.apply(entity);
    }
}
