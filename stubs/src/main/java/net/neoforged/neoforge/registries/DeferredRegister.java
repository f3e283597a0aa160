// Stand-in for NeoForge's DeferredRegister, so that the mod runs here: it queues entries and adds them when the
// registry event for its registry reaches the bus it was attached to.
package net.neoforged.neoforge.registries;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.core.Registry;
import net.minecraft.resources.Identifier;
import net.neoforged.bus.api.IEventBus;

public class DeferredRegister<T> {
    private final Registry<T> registry;
    private final String namespace;
    private final Map<Identifier, Supplier<? extends T>> entries = new LinkedHashMap<>();
    private final List<DeferredHolder<T, ? extends T>> holders = new ArrayList<>();

    protected DeferredRegister(Registry<T> registry, String namespace) {
        this.registry = registry;
        this.namespace = namespace;
    }

    public static <T> DeferredRegister<T> create(Registry<T> registry, String namespace) {
        return new DeferredRegister<>(registry, namespace);
    }

    /**
     * NeoForge throws once the RegisterEvent has fired, but this stub queues the entry anyway.
     */
    public <I extends T> DeferredHolder<T, I> register(String name, Supplier<? extends I> supplier) {
        Identifier id = Identifier.fromNamespaceAndPath(namespace, name);
        if (entries.putIfAbsent(id, supplier) != null) throw new IllegalArgumentException("Duplicate registration " + id);
        DeferredHolder<T, I> holder = new DeferredHolder<>(registry, id);
        holders.add(holder);
        return holder;
    }

    /** The holders queued so far, in order. */
    public Collection<DeferredHolder<T, ? extends T>> getEntries() {
        return Collections.unmodifiableList(holders);
    }

    /**
     * NeoForge throws when attached to a second bus, but this stub just adds another listener.
     */
    public void register(IEventBus bus) {
        bus.addListener(this::addEntries);
    }

    private void addEntries(RegisterEvent event) {
        if (!event.getRegistryKey().equals(registry.key())) return;
        entries.forEach((id, supplier) -> event.register(registry.key(), id, supplier::get));
    }
}
