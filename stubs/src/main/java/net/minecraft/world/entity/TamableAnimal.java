// Stand-in for Minecraft 26.1: a tameable animal such as the wolf; the owner is looked up among the level's players.
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

public class TamableAnimal extends Mob {
    private boolean tame;
    private UUID ownerUuid;

    public TamableAnimal(EntityType<?> type, Level level) {
        super(type, level);
    }

    public boolean isTame() { return tame; }

    /**
     * Ignores applyTamingSideEffects, where Minecraft applies the tamed animal's side effects when
     * it is true.
     */
    public void setTame(boolean tame, boolean applyTamingSideEffects) { this.tame = tame; }

    public void setOwner(LivingEntity owner) { ownerUuid = owner == null ? null : owner.getUUID(); }

    public LivingEntity getOwner() {
        if (ownerUuid == null) return null;
        for (Player player : level().players()) {
            if (player.getUUID().equals(ownerUuid)) return player;
        }
        return null;
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput out) {
        super.addAdditionalSaveData(out);
        out.putBoolean("Tame", tame);
        if (ownerUuid != null) out.putString("Owner", ownerUuid.toString());
    }

    @Override
    protected void readAdditionalSaveData(ValueInput in) {
        super.readAdditionalSaveData(in);
        tame = in.getBooleanOr("Tame", false);
        String owner = in.getStringOr("Owner", null);
        ownerUuid = owner == null ? null : UUID.fromString(owner);
    }
}
