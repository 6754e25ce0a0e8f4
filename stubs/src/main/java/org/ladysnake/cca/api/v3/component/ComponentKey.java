// Stand-in for Cardinal Components API: a component id; get() returns the component the entity was made with.
package org.ladysnake.cca.api.v3.component;

import java.util.NoSuchElementException;

import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.Entity;

public final class ComponentKey<C extends Component> {
    private final Identifier id;
    private final Class<C> type;

    ComponentKey(Identifier id, Class<C> type) {
        this.id = id;
        this.type = type;
    }

    public Identifier getId() { return id; }

    public C get(Object provider) {
        // Entities only here, unlike Cardinal Components API.
        Object component = ((Entity) provider).components.get(this);
        if (component == null) throw new NoSuchElementException("No component " + id + " on " + provider.getClass().getSimpleName());
        return type.cast(component);
    }
}
