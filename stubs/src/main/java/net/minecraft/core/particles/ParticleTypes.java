// Stand-in for the game's ParticleTypes, so that the mod runs here.
package net.minecraft.core.particles;

/**
 * Unlike the game's particle types, these are not placed in any registry here.
 */
public final class ParticleTypes {
    private ParticleTypes() {}

    public static final ParticleType<BlockParticleOption> BLOCK = new ParticleType<>("block");
    public static final ParticleType<ItemParticleOption> ITEM = new ParticleType<>("item");
    public static final SimpleParticleType CRIT = new SimpleParticleType("crit");
    public static final SimpleParticleType EXPLOSION = new SimpleParticleType("explosion");
    public static final SimpleParticleType GLOW = new SimpleParticleType("glow");
    public static final SimpleParticleType HAPPY_VILLAGER = new SimpleParticleType("happy_villager");
    public static final SimpleParticleType POOF = new SimpleParticleType("poof");
}
