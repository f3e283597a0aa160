// Stand-in for the game's SoundInstance (one playing of a sound), so that the mod runs here.
package net.minecraft.client.resources.sounds;

import net.minecraft.sounds.SoundEvent;

public interface SoundInstance {
    SoundEvent getSound();

    float getVolume();

    float getPitch();
}
