// Stand-in for the game's BuiltInRegistries, so that the mod runs here. The game's own entries that the mod names
// are registered under minecraft: ids by the classes that hold them.
package net.minecraft.core.registries;

import java.util.List;

import net.minecraft.core.Registry;
import net.minecraft.sounds.SoundEvent;

public final class BuiltInRegistries {
    private BuiltInRegistries() {}

    public static final Registry<SoundEvent> SOUND_EVENT = new Registry<>(Registries.SOUND_EVENT);

    /** Every registry, in the order the loader fires their registry events. */
    public static final List<Registry<?>> REGISTRIES = List.of(SOUND_EVENT);
}
