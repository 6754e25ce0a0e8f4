// Stand-in for Minecraft 26.1: the fox, which trusts players by UUID.
package net.minecraft.world.entity.animal.fox;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

public class Fox extends Mob {
    private final List<UUID> trusted = new ArrayList<>();

    public Fox(EntityType<?> type, Level level) {
        super(type, level);
    }

    /**
     * Keeps any number of distinct UUIDs, where Minecraft's fox holds at most two trusted players.
     */
    public void addTrustedUuid(UUID uuid) {
        if (uuid != null && !trusted.contains(uuid)) trusted.add(uuid);
    }

    public List<UUID> getTrustedUuids() { return List.copyOf(trusted); }

    @Override
    protected void addAdditionalSaveData(ValueOutput out) {
        super.addAdditionalSaveData(out);
        out.putStringList("Trusted", trusted.stream().map(UUID::toString).toList());
    }

    @Override
    protected void readAdditionalSaveData(ValueInput in) {
        super.readAdditionalSaveData(in);
        trusted.clear();
        in.getStringList("Trusted").forEach(s -> trusted.add(UUID.fromString(s)));
    }
}
