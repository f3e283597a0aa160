// Stand-in for the game's SimpleSoundInstance, so that the mod runs here.
package net.minecraft.client.resources.sounds;

import net.minecraft.sounds.SoundEvent;

public final class SimpleSoundInstance implements SoundInstance {
    private final SoundEvent sound;
    private final float volume;
    private final float pitch;

    private SimpleSoundInstance(SoundEvent sound, float volume, float pitch) {
        this.sound = sound;
        this.volume = volume;
        this.pitch = pitch;
    }

    /** A sound of the interface, not placed in the world. */
    public static SoundInstance forUI(SoundEvent sound, float pitch, float volume) {
        return new SimpleSoundInstance(sound, volume, pitch);
    }

    @Override public SoundEvent getSound() { return sound; }

    @Override public float getVolume() { return volume; }

    @Override public float getPitch() { return pitch; }
}
