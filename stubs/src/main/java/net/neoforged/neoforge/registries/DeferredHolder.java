// Stand-in for NeoForge's DeferredHolder, so that the mod runs here: it names a registry entry and finds it there
// once the registry event has run.
package net.neoforged.neoforge.registries;

import java.util.function.Supplier;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.resources.Identifier;

public class DeferredHolder<R, T extends R> implements Holder<R>, Supplier<T> {
    private final Registry<R> registry;
    private final Identifier id;

    DeferredHolder(Registry<R> registry, Identifier id) {
        this.registry = registry;
        this.id = id;
    }

    public Identifier getId() { return id; }

    /** The registered value; throws while the registry event has not registered it yet. */
    @SuppressWarnings("unchecked")
    @Override
    public T get() {
        R value = registry.getValue(id);
        if (value == null) throw new IllegalStateException("Registry entry not present: " + id);
        return (T) value;
    }

    @Override
    public R value() { return get(); }
}
