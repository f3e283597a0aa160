// Stand-in for the game's Registry: ids mapped to values and back, kept in registration order, so that the mod
// runs here. Tags are read as the game reads data packs: every data/<ns>/tags/<registry>/<name>.json on the class
// path adds its "values" (ids, or #tags) to the tag.
package net.minecraft.core;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;

public class Registry<T> implements Iterable<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final Map<Identifier, T> byId = new LinkedHashMap<>();
    private final Map<T, Identifier> byValue = new IdentityHashMap<>();
    private final Map<Identifier, Set<Identifier>> tags = new HashMap<>();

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

    /**
     * An unknown id gives null here for every registry, whereas the game's defaulted registries,
     * such as blocks, give their default entry.
     */
    public T getValue(Identifier id) { return byId.get(id); }

    public Optional<T> getOptional(Identifier id) { return Optional.ofNullable(byId.get(id)); }

    public Optional<Holder.Reference<T>> get(ResourceKey<T> entry) {
        return getOptional(entry.location()).map(Holder.Reference::new);
    }

    public boolean containsKey(Identifier id) { return byId.containsKey(id); }

    public Set<Identifier> keySet() { return Collections.unmodifiableSet(byId.keySet()); }

    public Collection<T> values() { return Collections.unmodifiableCollection(byId.values()); }

    public boolean is(TagKey<T> tag, T value) {
        Identifier id = getKey(value);
        return id != null && tagMembers(tag.location()).contains(id);
    }

    /**
     * Each tag is read from the class path on first use and then cached. A "replace" field is not
     * honoured, so the files always add to one another, and entries written as objects are not
     * read the way the game reads them.
     */
    private Set<Identifier> tagMembers(Identifier tag) {
        Set<Identifier> members = tags.get(tag);
        if (members != null) return members;
        members = new HashSet<>();
        tags.put(tag, members);
        String file = "data/" + tag.getNamespace() + "/tags/" + key.location().getPath() + "/" + tag.getPath() + ".json";
        try {
            Enumeration<URL> urls = Registry.class.getClassLoader().getResources(file);
            while (urls.hasMoreElements()) {
                String json;
                try (InputStream in = urls.nextElement().openStream()) {
                    json = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                }
                Matcher list = Pattern.compile("\"values\"\\s*:\\s*\\[([^\\]]*)]").matcher(json);
                if (!list.find()) continue;
                Matcher entry = Pattern.compile("\"([^\"]+)\"").matcher(list.group(1));
                while (entry.find()) {
                    String e = entry.group(1);
                    if (e.startsWith("#")) members.addAll(tagMembers(Identifier.parse(e.substring(1))));
                    else members.add(Identifier.parse(e));
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return members;
    }

    @Override public Iterator<T> iterator() { return values().iterator(); }
}
