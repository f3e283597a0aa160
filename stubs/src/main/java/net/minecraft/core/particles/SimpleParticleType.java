// Stand-in for the game's SimpleParticleType, a particle with no options, so that the mod runs here.
package net.minecraft.core.particles;

public class SimpleParticleType extends ParticleType<SimpleParticleType> implements ParticleOptions {
    public SimpleParticleType(String name) { super(name); }

    @Override public ParticleType<?> getType() { return this; }
}
