// Stand-in for the game's SoundType (the sounds of a block), so that the mod runs here.
package net.minecraft.world.level.block;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;

public class SoundType {
    public static final SoundType STONE = new SoundType(1.0F, 1.0F, SoundEvents.STONE_STEP);
    public static final SoundType GRASS = new SoundType(1.0F, 1.0F, SoundEvents.GRASS_STEP);
    public static final SoundType WOOD = new SoundType(1.0F, 1.0F, SoundEvents.WOOD_STEP);

    private final float volume;
    private final float pitch;
    /**
     * Step sound only; the game's SoundType also has break, place, hit and fall sounds.
     */
    private final SoundEvent stepSound;

    public SoundType(float volume, float pitch, SoundEvent stepSound) {
        this.volume = volume;
        this.pitch = pitch;
        this.stepSound = stepSound;
    }

    public float getVolume() { return volume; }

    public float getPitch() { return pitch; }

    public SoundEvent getStepSound() { return stepSound; }
}
