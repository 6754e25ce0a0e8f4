package net.torrarel.component;

import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.LivingEntity;

import org.ladysnake.cca.api.v3.component.ComponentKey;
import org.ladysnake.cca.api.v3.component.ComponentRegistry;

public final class TorraRelComponents {
    public static final ComponentKey<PetTagComponent> PET_TAG = ComponentRegistry.getOrCreate(
            Identifier.fromNamespaceAndPath("bell-of-companions", "pet_tag"),
            PetTagComponent.class
    );

    private TorraRelComponents() {}

    /**
     * Never true for a blank or null tagName, because of PetTagComponent.isTagged.
     */
    public static boolean isTagged(LivingEntity entity, String tagName) {
        return PET_TAG.get(entity).isTagged(tagName);
    }

    public static void setTag(LivingEntity entity, String tagName) {
        PET_TAG.get(entity).setTagName(tagName);
    }

    /**
     * Clears {@code entity}'s pet-tag component, but only if the stored tag equals {@code tagName}.
     * No-op for an entity with no tag stored, or one stored under a different name.
     */
    public static void clearTagIfMatches(LivingEntity entity, String tagName) {
        // Comparing before clearing keeps a different tag from being erased by another tag name.
        PetTagComponent component = PET_TAG.get(entity);
        if (component.isTagged(tagName)) {
            component.clear();
        }
    }
}
