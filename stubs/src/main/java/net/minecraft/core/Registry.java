// Stand-in for the game's Registry: ids mapped to values and back, kept in registration order, so that the mod
// runs here.
package net.minecraft.core;

import java.util.Collection;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public class Registry<T> implements Iterable<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final Map<Identifier, T> byId = new LinkedHashMap<>();
    private final Map<T, Identifier> byValue = new IdentityHashMap<>();

    public Registry(ResourceKey<? extends Registry<T>> key) {
        this.key = key;
    }

    public ResourceKey<? extends Registry<T>> key() { return key; }

    /** Adds a value under an id; an id or a value may be registered once only. */
    public <V extends T> V register(Identifier id, V value) {
        if (byId.containsKey(id)) throw new IllegalStateException("Duplicate id " + id + " in " + key.location());
        if (byValue.containsKey(value)) throw new IllegalStateException("Value registered twice: " + id);
        byId.put(id, value);
        byValue.put(value, id);
        return value;
    }

    public Identifier getKey(T value) { return byValue.get(value); }

    public T getValue(Identifier id) { return byId.get(id); }

    public Optional<T> getOptional(Identifier id) { return Optional.ofNullable(byId.get(id)); }

    public Optional<Holder.Reference<T>> get(ResourceKey<T> entry) {
        return getOptional(entry.location()).map(Holder.Reference::new);
    }

    public boolean containsKey(Identifier id) { return byId.containsKey(id); }

    public Set<Identifier> keySet() { return Collections.unmodifiableSet(byId.keySet()); }

    public Collection<T> values() { return Collections.unmodifiableCollection(byId.values()); }

    @Override public Iterator<T> iterator() { return values().iterator(); }
}
