// Stand-in for the game's ParticleType, so that the mod runs here.
package net.minecraft.core.particles;

public class ParticleType<T extends ParticleOptions> {
    private final String name;

    public ParticleType(String name) { this.name = name; }

    @Override public String toString() { return "minecraft:" + name; }
}
