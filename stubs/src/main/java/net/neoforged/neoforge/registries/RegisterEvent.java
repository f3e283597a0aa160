// Stand-in for NeoForge's RegisterEvent, posted on the mod bus once for each registry, so that the mod runs here.
package net.neoforged.neoforge.registries;

import java.util.function.Supplier;

import net.minecraft.core.Registry;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.neoforged.bus.api.Event;

public class RegisterEvent extends Event {
    private final Registry<?> registry;

    public RegisterEvent(Registry<?> registry) {
        this.registry = registry;
    }

    public ResourceKey<? extends Registry<?>> getRegistryKey() { return registry.key(); }

    public Registry<?> getRegistry() { return registry; }

    /** Adds the supplied value to the registry under id, when key names the registry this event is for. */
    @SuppressWarnings("unchecked")
    public <T> void register(ResourceKey<? extends Registry<T>> key, Identifier id, Supplier<T> value) {
        if (key.equals(registry.key())) ((Registry<T>) registry).register(id, value.get());
    }
}
