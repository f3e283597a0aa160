// Stand-in for the game's ParticleOptions, so that the mod runs here.
package net.minecraft.core.particles;

public interface ParticleOptions {
    ParticleType<?> getType();
}
