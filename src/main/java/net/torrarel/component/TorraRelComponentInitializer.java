package net.torrarel.component;

import net.minecraft.world.entity.LivingEntity;
import net.torrarel.config.TorraRelConfig;

import org.ladysnake.cca.api.v3.entity.EntityComponentFactoryRegistry;
import org.ladysnake.cca.api.v3.entity.EntityComponentInitializer;

/** Registers the pet-tag entity component for living entities. */
public class TorraRelComponentInitializer implements EntityComponentInitializer {
    @Override
    public void registerEntityComponentFactories(EntityComponentFactoryRegistry registry) {
        registry.registerFor(LivingEntity.class, TorraRelComponents.PET_TAG, entity -> {
            PetTagComponentImpl component = new PetTagComponentImpl(entity);
            // The config lookup runs only on the server; client copies keep the empty default and
            // take the stored value from component data.
            if (!entity.level().isClientSide()) {
                // Adopt the configured tag name when the entity already carries it as a command tag.
                String configuredTag = TorraRelConfig.get().tagName;
                // A blank configured name is skipped so that an empty value never counts as a
                // match.
                if (!configuredTag.isBlank() && entity.entityTags().contains(configuredTag)) {
                    // Runs after the constructor's "pet" migration, so a matching configured tag
                    // replaces it.
                    component.setTagName(configuredTag);
                }
            }
            return component;
        });
    }
}
