// Stand-in for the game's Climate, so that the mod runs here.
package net.minecraft.world.level.biome;

public class Climate {
    /** Samples the climate noise; world generation here hands none out. */
    public interface Sampler {
    }
}
