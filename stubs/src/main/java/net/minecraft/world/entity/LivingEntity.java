// Stand-in for Minecraft 26.1: an entity with health, hands and death.
package net.minecraft.world.entity;

import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

public class LivingEntity extends Entity {
    public int deathTime;
    public int hurtTime;
    private float health;
    private ItemStack mainHand = ItemStack.EMPTY;
    private ItemStack offHand = ItemStack.EMPTY;

    public LivingEntity(EntityType<?> type, Level level) {
        super(type, level);
        health = getMaxHealth();
    }

    public float getHealth() { return health; }
    public void setHealth(float health) { this.health = Math.max(0.0F, Math.min(getMaxHealth(), health)); }
    public float getMaxHealth() { return getType().maxHealth(); }

    @Override
    public boolean isAlive() { return !isRemoved() && health > 0.0F; }

    /** Takes damage; at zero health the entity dies (AFTER_DEATH fires, then it is removed). */
    public void hurt(float amount) {
        // Damage is taken in full with no armour or invulnerability time, unlike Minecraft's hurt.
        setHealth(health - amount);
        hurtTime = 10;
        if (health <= 0.0F && !isRemoved()) {
            deathTime = 1;
            if (!level().isClientSide()) {
                // This passes a plain string where Fabric gives a DamageSource.
                ServerLivingEntityEvents.AFTER_DEATH.listeners().forEach(l -> l.afterDeath(this, "generic"));
            }
            remove(RemovalReason.KILLED);
        }
    }

    public ItemStack getItemInHand(InteractionHand hand) { return hand == InteractionHand.MAIN_HAND ? mainHand : offHand; }

    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        if (hand == InteractionHand.MAIN_HAND) mainHand = stack; else offHand = stack;
    }

    public ItemStack getMainHandItem() { return getItemInHand(InteractionHand.MAIN_HAND); }
    public ItemStack getOffhandItem() { return getItemInHand(InteractionHand.OFF_HAND); }

    @Override
    protected void addAdditionalSaveData(ValueOutput out) {
        out.putFloat("Health", health);
        out.putInt("HurtTime", hurtTime);
        out.putInt("DeathTime", deathTime);
        out.putInt("HurtByTimestamp", 0);
    }

    @Override
    protected void readAdditionalSaveData(ValueInput in) {
        health = in.getFloatOr("Health", getMaxHealth());
        hurtTime = in.getIntOr("HurtTime", 0);
        deathTime = in.getIntOr("DeathTime", 0);
    }
}
