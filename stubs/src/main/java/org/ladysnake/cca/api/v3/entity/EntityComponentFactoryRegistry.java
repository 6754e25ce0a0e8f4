// Stand-in for Cardinal Components API: the component factories for entity classes.
package org.ladysnake.cca.api.v3.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;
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

    /** The keys of the components that the entity's class gets. */
    public static List<ComponentKey<?>> keysFor(Entity entity) {
        return REGISTRATIONS.stream().filter(r -> r.target.isInstance(entity)).<ComponentKey<?>>map(Registration::key).distinct().toList();
    }

    public static Component create(ComponentKey<?> key, Entity entity) {
        for (Registration r : REGISTRATIONS) {
            if (r.key == key && r.target.isInstance(entity)) return r.factory.apply(entity);
        }
        throw new NoSuchElementException("No component " + key.getId() + " for " + entity.getClass().getSimpleName());
    }
}
