// Stand-in for the game's ChunkAccess, so that the mod runs here: one chunk of a level, with its biome per quart.
package net.minecraft.world.level.chunk;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.QuartPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeResolver;
import net.minecraft.world.level.biome.Climate;
import net.minecraft.world.level.block.state.BlockState;

public class ChunkAccess implements BlockGetter {
    private final Level level;
    private final ChunkPos pos;
    private final Holder<Biome> defaultBiome;
    private final Map<Long, Holder<Biome>> biomes = new HashMap<>();

    public ChunkAccess(Level level, ChunkPos pos, Holder<Biome> defaultBiome) {
        this.level = level;
        this.pos = pos;
        this.defaultBiome = defaultBiome;
    }

    public ChunkPos getPos() { return pos; }

    @Override
    public BlockState getBlockState(BlockPos p) { return level.getBlockState(p); }

    private static long key(int qx, int qy, int qz) {
        return ((long) qx & 0x1FFFFF) << 42 | ((long) qy & 0x1FFFFF) << 21 | ((long) qz & 0x1FFFFF);
    }

    /** The biome of a quart of this chunk (quart coordinates are block coordinates / 4). */
    public Holder<Biome> getNoiseBiome(int quartX, int quartY, int quartZ) {
        return biomes.getOrDefault(key(quartX, quartY, quartZ), defaultBiome);
    }

    /** Asks the resolver for the biome of every quart of the chunk. */
    public void fillBiomesFromNoise(BiomeResolver resolver, Climate.Sampler sampler) {
        int qx0 = QuartPos.fromBlock(pos.getMinBlockX());
        int qz0 = QuartPos.fromBlock(pos.getMinBlockZ());
        for (int qy = QuartPos.fromBlock(level.getMinY()); qy <= QuartPos.fromBlock(level.getMaxY()); qy++) {
            for (int qx = qx0; qx < qx0 + 4; qx++) {
                for (int qz = qz0; qz < qz0 + 4; qz++) {
                    biomes.put(key(qx, qy, qz), resolver.getNoiseBiome(qx, qy, qz, sampler));
                }
            }
        }
    }
}
