/*
 * Decorates one surface column at a time in the rootshroom forest, choosing what goes there from
 * hashes of the column's grid cell and a seed. Each call first tries to place an Armor Overlord at
 * a rare, hash-chosen spot, then a larger feature at one hashed point per 9×9 cell, and otherwise
 * scatters single-block vegetation. The caller passes edgeDistNorm to confine features and spawns
 * to bands away from the forest's edges. A normal feature placement uses a fixed edge distance of
 * 0.5 and a random seed.
 */
package com.lansaza.alterna.worldgen;

import com.lansaza.alterna.block.ModBlocks;
import com.lansaza.alterna.entity.ArmorOverlordEntity;
import com.lansaza.alterna.entity.ModEntities;
import com.mojang.serialization.Codec;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;

public class RootshroomForestFeature extends Feature<NoneFeatureConfiguration> {
    /**
     * Side of the square cell in which at most one overlord can spawn. Because 64 is not a
     * multiple of 9, cell origins do not line up with the 9-block grid.
     */
    private static final int OVERLORD_CELL = 64;

    public RootshroomForestFeature(Codec<NoneFeatureConfiguration> codec) {
        super(codec);
    }

    @Override
    public boolean place(FeaturePlaceContext<NoneFeatureConfiguration> context) {
        // An edge distance of 0.5 lies inside both edge-distance bands, so this entry point never
        // filters by edge distance.
        return placeDirect(context.level(), context.random(), context.origin(), 0.5, context.random().nextLong());
    }

    /**
     * Places per-column assets: a grid-aligned feature or, otherwise, surface vegetation.
     */
    public static boolean placeDirect(WorldGenLevel level, RandomSource random, BlockPos topPos, double edgeDistNorm, long seed) {
        int x = topPos.getX();
        int z = topPos.getZ();

        // Check overlord spawn alignment (64-block cell).
        trySpawnOverlord(level, topPos, edgeDistNorm, seed);

        // Sparse assets aligned to a 9-block grid.
        int gridSize = 9;
        int cellX = Math.floorDiv(x, gridSize);
        int cellZ = Math.floorDiv(z, gridSize);
        // Mixes the cell coordinates with the seed so that every column in the same cell computes
        // the same hash and agrees on one target column.
        long gridHash = (cellX * 73856093L) ^ (cellZ * 19349663L) ^ seed;

        // The offset (gridHash & 3) - 1 ranges from -1 to 2, so the target is 3 to 6 blocks into
        // the cell. For example, with cellX = 2 and low bits 3, targetX = 18 + 4 + 2 = 24.
        int targetX = cellX * gridSize + 4 + (int)((gridHash & 3) - 1);
        int targetZ = cellZ * gridSize + 4 + (int)(((gridHash >> 2) & 3) - 1);

        // Only the single target column of each cell qualifies, and only between 12% and 88% of
        // the way from the edge.
        if (x == targetX && z == targetZ && edgeDistNorm >= 0.12 && edgeDistNorm <= 0.88) {
            long cellIndex = (cellX * 31L) ^ cellZ ^ seed;
            // Rolls of 95 to 99 match no branch below, so that cell's target column falls through
            // to ordinary vegetation.
            int roll = (int)(Math.abs(cellIndex) % 100);

            if (roll < 30) {
                // Rootshroom tree (30% chance)
                return RootshroomTreeFeature.placeDirect(level, random, topPos);
            } else if (roll < 50) {
                // Rootshroom stump (20% chance)
                return RootshroomStumpFeature.placeDirect(level, random, topPos);
            } else if (roll < 65) {
                // Ledge structure (15% chance)
                return LedgeStructureFeature.placeStructure(level, random, topPos, 1, 8.0, true);
            } else if (roll < 80) {
                // Giant Vitalroot (15% chance)
                return GiantVitalrootFeature.placeDirect(level, random, topPos);
            } else if (roll < 95) {
                // Fern groups (15% chance)
                return FernGroupFeature.placeDirect(level, random, topPos);
            }
        }

        // Surface vegetation (only if no specific feature placed, and surface is air)
        if (!level.getBlockState(topPos).isAir()) return true;

        // The thresholds are cumulative: 4% enoki, 2% vitalroot, 4% moss carpet, 8% short grass
        // and 7% fern, which leaves 75% of columns bare. UPDATE_CLIENTS sends the change to
        // clients without neighbor updates.
        float rollVeg = random.nextFloat();
        if (rollVeg < 0.04F) {
            level.setBlock(topPos, ModBlocks.ENOKI_MUSHROOM.get().defaultBlockState(), Block.UPDATE_CLIENTS);
        } else if (rollVeg < 0.06F) {
            level.setBlock(topPos, ModBlocks.VITALROOT.get().defaultBlockState(), Block.UPDATE_CLIENTS);
        } else if (rollVeg < 0.10F) {
            level.setBlock(topPos, Blocks.MOSS_CARPET.defaultBlockState(), Block.UPDATE_CLIENTS);
        } else if (rollVeg < 0.18F) {
            level.setBlock(topPos, Blocks.SHORT_GRASS.defaultBlockState(), Block.UPDATE_CLIENTS);
        } else if (rollVeg < 0.25F) {
            level.setBlock(topPos, Blocks.FERN.defaultBlockState(), Block.UPDATE_CLIENTS);
        }

        // Returns true even when the roll placed nothing.
        return true;
    }

    /**
     * Spawns at most one overlord per 64×64 cell, on a hash-chosen column of the 9-block lattice,
     * with about a 40% chance per cell.
     */
    private static void trySpawnOverlord(WorldGenLevel level, BlockPos topPos, double edgeDistNorm, long seed) {
        int x = topPos.getX();
        int z = topPos.getZ();
        // Only lattice columns whose coordinates are multiples of 9 are considered, which keeps
        // the expensive checks below rare.
        if (Math.floorMod(x, 9) != 0 || Math.floorMod(z, 9) != 0) return;
        // Outskirts only
        if (edgeDistNorm < 0.25 || edgeDistNorm > 0.75) return;
        int cx = Math.floorDiv(x, OVERLORD_CELL);
        int cz = Math.floorDiv(z, OVERLORD_CELL);
        // Multiplies and xor-shifts to spread the cell and seed bits, so that the chance, the
        // position and the yaw each read different bits of h.
        long h = (cx * 341873128712L) ^ (cz * 132897987541L) ^ (seed * -7046029254386353131L);
        h ^= (h >>> 29);
        h *= -4658895280553007687L;
        h ^= (h >>> 32);
        int chance = (int) Math.floorMod(h, 100);
        if (chance >= 40) return; // sparse spawns
        // Gives offsets of 9 to 54 inside the cell. With cx = 1 and a value of 2, px = 64 + 27 =
        // 91.
        int px = cx * OVERLORD_CELL + 9 * (1 + (int) Math.floorMod(h >>> 8, 6));
        int pz = cz * OVERLORD_CELL + 9 * (1 + (int) Math.floorMod(h >>> 16, 6));
        // Snaps the target down to the 9-block lattice, so in the example above only x = 81
        // passes.
        if (x != Math.floorDiv(px, 9) * 9 || z != Math.floorDiv(pz, 9) * 9) return;
        // Require a clear 3x5x3 volume above solid ground
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        // Any block with a collision shape in the 3-wide, 5-tall, 3-deep space cancels the spawn,
        // which leaves the entity room to stand.
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                for (int dy = 0; dy < 5; dy++) {
                    p.set(x + dx, topPos.getY() + dy, z + dz);
                    if (!level.getBlockState(p).getCollisionShape(level, p).isEmpty()) return;
                }
            }
        }
        if (!level.getBlockState(topPos.below()).isSolid()) return;
        ArmorOverlordEntity e =
                ModEntities.ARMOR_OVERLORD.get().create(level.getLevel(), EntitySpawnReason.CHUNK_GENERATION);
        if (e == null) return;
        // Centers the entity on the block and gives it a yaw of 0 to 359 degrees taken from the
        // hash.
        e.snapTo(x + 0.5, topPos.getY(), z + 0.5, (float) Math.floorMod(h >>> 24, 360), 0f);
        e.finalizeSpawn(level, level.getCurrentDifficultyAt(topPos), EntitySpawnReason.CHUNK_GENERATION, null);
        // Makes the entity persistent, so this world-generation spawn is not removed by normal
        // despawning.
        e.setPersistenceRequired();
        level.addFreshEntityWithPassengers(e);
    }
}
