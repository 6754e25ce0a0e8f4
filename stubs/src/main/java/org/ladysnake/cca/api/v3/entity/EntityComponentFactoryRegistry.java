// Stand-in for Cardinal Components API: the component factories for entity classes.
package org.ladysnake.cca.api.v3.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import net.minecraft.world.entity.Entity;

import org.ladysnake.cca.api.v3.component.Component;
import org.ladysnake.cca.api.v3.component.ComponentKey;

public final class EntityComponentFactoryRegistry {
    private record Registration(Class<?> target, ComponentKey<?> key, Function<Object, ? extends Component> factory) {}

    private static final List<Registration> REGISTRATIONS = new ArrayList<>();

    public <C extends Component, E extends Entity> void registerFor(Class<E> target, ComponentKey<? super C> key, Function<E, ? extends C> factory) {
        REGISTRATIONS.add(new Registration(target, key, entity -> factory.apply(target.cast(entity))));
    }

    /** Makes the components that the entity's class gets, as the entity is constructed. */
    public static void createFor(Entity entity) {
        for (Registration r : REGISTRATIONS) {
            if (r.target.isInstance(entity)) entity.components.computeIfAbsent(r.key, k -> r.factory.apply(entity));
        }
    }
}
