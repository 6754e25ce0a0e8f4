// Stand-in for Minecraft 26.1: an entity with position, tags, name, components and saved data.
package net.minecraft.world.entity;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;

import org.ladysnake.cca.api.v3.component.ComponentKey;
import org.ladysnake.cca.api.v3.entity.EntityComponentFactoryRegistry;

public class Entity {
    private static int nextId;

    private final EntityType<?> type;
    private final int id = ++nextId;
    protected Level level;
    private UUID uuid = UUID.randomUUID();
    private double x, y, z;
    private float yRot, xRot;
    private Vec3 deltaMovement = Vec3.ZERO;
    public double fallDistance;
    private final Set<String> tags = new LinkedHashSet<>();
    private Component customName;
    private boolean customNameVisible, noGravity, silent, invulnerable, shiftKeyDown;
    private RemovalReason removalReason;
    /** Cardinal Components attached to this entity. */
    public final Map<ComponentKey<?>, Object> components = new HashMap<>();

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        EntityComponentFactoryRegistry.createFor(this);
    }

    public EntityType<?> getType() { return type; }
    public int getId() { return id; }
    public Level level() { return level; }
    public void setLevel(Level level) { this.level = level; }
    public UUID getUUID() { return uuid; }
    public void setUUID(UUID uuid) { this.uuid = uuid; }
    public String getStringUUID() { return uuid.toString(); }
    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }
    public float getYRot() { return yRot; }
    public float getXRot() { return xRot; }
    public Vec3 position() { return new Vec3(x, y, z); }
    public BlockPos blockPosition() { return BlockPos.containing(x, y, z); }
    public void setDeltaMovement(double dx, double dy, double dz) { deltaMovement = new Vec3(dx, dy, dz); }
    /**
     * Height comes from the type alone here, while Minecraft's depends on the entity's current
     * dimensions, such as its pose or baby size.
     */
    public float getBbHeight() { return type.height(); }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public void snapTo(double x, double y, double z, float yRot, float xRot) {
        setPos(x, y, z);
        this.yRot = yRot;
        this.xRot = xRot;
    }

    /** Moves the entity, into another level too. */
    public boolean teleportTo(ServerLevel target, double x, double y, double z, Set<?> relatives, float yRot, float xRot, boolean resetCamera) {
        if (target != level) {
            level.removeEntity(this);
            target.addFreshEntity(this);
        }
        snapTo(x, y, z, yRot, xRot);
        return true;
    }

    public float distanceTo(Entity other) { return (float) position().distanceTo(other.position()); }
    public double distanceToSqr(Vec3 pos) { return position().distanceToSqr(pos); }

    public Set<String> entityTags() { return tags; }
    public boolean addTag(String tag) { return tags.add(tag); }
    public boolean removeTag(String tag) { return tags.remove(tag); }

    public boolean hasCustomName() { return customName != null; }
    public Component getCustomName() { return customName; }
    public void setCustomName(Component name) { customName = name; }
    public void setCustomNameVisible(boolean visible) { customNameVisible = visible; }
    public Component getName() { return customName != null ? customName : Component.translatable(type.getDescriptionId()); }
    public Component getDisplayName() { return getName(); }

    public void setNoGravity(boolean value) { noGravity = value; }
    public void setSilent(boolean value) { silent = value; }
    public void setInvulnerable(boolean value) { invulnerable = value; }
    public boolean isShiftKeyDown() { return shiftKeyDown; }
    public void setShiftKeyDown(boolean value) { shiftKeyDown = value; }

    public boolean isAlive() { return !isRemoved(); }
    public boolean isRemoved() { return removalReason != null; }

    public void remove(RemovalReason reason) {
        removalReason = reason;
        level.removeEntity(this);
    }

    public void discard() { remove(RemovalReason.DISCARDED); }

    /** Writes the type id and all data, so EntityType.loadEntityRecursive can build the entity again. */
    public boolean save(ValueOutput out) {
        Identifier key = BuiltInRegistries.ENTITY_TYPE.getKey(type);
        if (key != null) out.putString("id", key.toString());
        out.putString("UUID", uuid.toString());
        ValueOutput pos = out.child("Pos");
        pos.putDouble("X", x);
        pos.putDouble("Y", y);
        pos.putDouble("Z", z);
        ValueOutput motion = out.child("Motion");
        motion.putDouble("X", deltaMovement.x);
        motion.putDouble("Y", deltaMovement.y);
        motion.putDouble("Z", deltaMovement.z);
        out.putFloat("Yaw", yRot);
        out.putFloat("Pitch", xRot);
        out.putDouble("FallDistance", fallDistance);
        out.putStringList("Tags", tags);
        if (customName != null) out.putString("CustomName", customName.getString());
        out.putBoolean("CustomNameVisible", customNameVisible);
        out.putBoolean("NoGravity", noGravity);
        out.putBoolean("Silent", silent);
        out.putBoolean("Invulnerable", invulnerable);
        addAdditionalSaveData(out);
        ValueOutput componentData = out.child("cardinal_components");
        components.forEach((key2, component) ->
            ((org.ladysnake.cca.api.v3.component.Component) component).writeData(componentData.child(key2.getId().toString())));
        return true;
    }

    public void load(ValueInput in) {
        uuid = UUID.fromString(in.getStringOr("UUID", uuid.toString()));
        in.child("Pos").ifPresent(p -> setPos(p.getDoubleOr("X", 0), p.getDoubleOr("Y", 0), p.getDoubleOr("Z", 0)));
        in.child("Motion").ifPresent(m -> setDeltaMovement(m.getDoubleOr("X", 0), m.getDoubleOr("Y", 0), m.getDoubleOr("Z", 0)));
        yRot = in.getFloatOr("Yaw", 0);
        xRot = in.getFloatOr("Pitch", 0);
        fallDistance = in.getDoubleOr("FallDistance", 0);
        tags.clear();
        tags.addAll(in.getStringList("Tags"));
        String name = in.getStringOr("CustomName", null);
        customName = name == null ? null : Component.literal(name);
        customNameVisible = in.getBooleanOr("CustomNameVisible", false);
        noGravity = in.getBooleanOr("NoGravity", false);
        silent = in.getBooleanOr("Silent", false);
        invulnerable = in.getBooleanOr("Invulnerable", false);
        readAdditionalSaveData(in);
        // The components were made with the entity; each reads its own saved part.
        in.child("cardinal_components").ifPresent(saved -> components.forEach((key, component) -> saved.child(key.getId().toString())
            .ifPresent(data -> ((org.ladysnake.cca.api.v3.component.Component) component).readData(data))));
    }

    protected void addAdditionalSaveData(ValueOutput out) {}

    protected void readAdditionalSaveData(ValueInput in) {}

    public enum RemovalReason {
        KILLED, DISCARDED
    }
}
