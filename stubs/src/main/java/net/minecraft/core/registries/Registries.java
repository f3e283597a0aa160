// Stand-in for the game's Registries (the keys of its registries), so that the mod runs here.
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.sounds.SoundEvent;

public final class Registries {
    private Registries() {}

    public static final ResourceKey<Registry<SoundEvent>> SOUND_EVENT = key("sound_event");

    private static <T> ResourceKey<Registry<T>> key(String name) {
        return ResourceKey.createRegistryKey(Identifier.withDefaultNamespace(name));
    }
}
