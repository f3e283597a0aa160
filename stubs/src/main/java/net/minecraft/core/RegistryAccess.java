// Stand-in for the game's RegistryAccess, so that the mod runs here: the built-in registries, and the biomes that
// data packs on the class path declare under data/<ns>/worldgen/biome/<name>.json.
package net.minecraft.core;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Enumeration;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.biome.Biome;

public final class RegistryAccess {
    public static final RegistryAccess INSTANCE = new RegistryAccess();

    private Registry<Biome> biomes;

    private RegistryAccess() {}

    @SuppressWarnings("unchecked")
    public <E> Registry<E> lookupOrThrow(ResourceKey<? extends Registry<? extends E>> key) {
        if (key.equals(Registries.BIOME)) return (Registry<E>) biomes();
        for (Registry<?> r : BuiltInRegistries.REGISTRIES) {
            if (r.key().equals(key)) return (Registry<E>) r;
        }
        throw new IllegalStateException("Missing registry: " + key);
    }

    /**
     * Only data folders that lie as directories on the class path are scanned, with no subfolders
     * and no jars. Each biome is a blank Biome that is not read from its JSON, and the game's own
     * biomes are not added.
     */
    private synchronized Registry<Biome> biomes() {
        if (biomes != null) return biomes;
        biomes = new Registry<>(Registries.BIOME);
        try {
            Enumeration<URL> roots = RegistryAccess.class.getClassLoader().getResources("data");
            while (roots.hasMoreElements()) {
                URL root = roots.nextElement();
                if (!root.getProtocol().equals("file")) continue;
                File[] namespaces = new File(root.toURI()).listFiles();
                if (namespaces == null) continue;
                for (File ns : namespaces) {
                    File[] files = new File(ns, "worldgen/biome").listFiles((d, n) -> n.endsWith(".json"));
                    if (files == null) continue;
                    for (File f : files) {
                        String name = f.getName().substring(0, f.getName().length() - ".json".length());
                        biomes.register(Identifier.fromNamespaceAndPath(ns.getName(), name), new Biome());
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (URISyntaxException e) {
            throw new IllegalStateException(e);
        }
        return biomes;
    }
}
