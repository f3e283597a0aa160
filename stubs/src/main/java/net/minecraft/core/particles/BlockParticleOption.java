// Stand-in for the game's BlockParticleOption, so that the mod runs here.
package net.minecraft.core.particles;

import net.minecraft.world.level.block.state.BlockState;

public record BlockParticleOption(ParticleType<BlockParticleOption> type, BlockState state) implements ParticleOptions {
    @Override public ParticleType<?> getType() { return type; }
}
