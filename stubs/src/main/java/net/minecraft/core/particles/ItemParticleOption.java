// Stand-in for the game's ItemParticleOption, so that the mod runs here.
package net.minecraft.core.particles;

import net.minecraft.world.item.Item;

public record ItemParticleOption(ParticleType<ItemParticleOption> type, Item item) implements ParticleOptions {
    @Override public ParticleType<?> getType() { return type; }
}
