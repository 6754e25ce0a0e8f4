// Stand-in for Cardinal Components API: component keys, which a mod must declare in its fabric.mod.json.
package org.ladysnake.cca.api.v3.component;

import java.util.HashMap;
import java.util.Map;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.resources.Identifier;

public final class ComponentRegistry {
    private static final Map<Identifier, ComponentKey<?>> KEYS = new HashMap<>();

    @SuppressWarnings("unchecked")
    public static synchronized <C extends Component> ComponentKey<C> getOrCreate(Identifier id, Class<C> type) {
        if (!FabricLoader.getInstance().getDeclaredComponents().contains(id.toString())) {
            throw new IllegalStateException("Component " + id + " is not declared under custom.cardinal-components in fabric.mod.json");
        }
        // Another type for an existing id is not checked here; Cardinal Components throws.
        return (ComponentKey<C>) KEYS.computeIfAbsent(id, k -> new ComponentKey<>(id, type));
    }

    private ComponentRegistry() {}
}
