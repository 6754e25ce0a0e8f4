// Stand-in for Cardinal Components API: a component id; get() makes the entity's component on first use.
package org.ladysnake.cca.api.v3.component;

import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.Entity;

import org.ladysnake.cca.api.v3.entity.EntityComponentFactoryRegistry;

public final class ComponentKey<C extends Component> {
    private final Identifier id;
    private final Class<C> type;

    ComponentKey(Identifier id, Class<C> type) {
        this.id = id;
        this.type = type;
    }

    public Identifier getId() { return id; }

    public C get(Object provider) {
        Entity entity = (Entity) provider;
        Object component = entity.components.get(this);
        if (component == null) {
            component = EntityComponentFactoryRegistry.create(this, entity);
            entity.components.put(this, component);
        }
        return type.cast(component);
    }
}
