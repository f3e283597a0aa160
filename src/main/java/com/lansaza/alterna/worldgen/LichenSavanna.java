/*
 * Builds the Lichen Savanna ledges. placeLedgeBlock fills one ledge column block by block,
 * choosing pond water, pond beds, soil, rock and plants. decorateChunk later scatters trees,
 * boulders, herds, flocks and nests over one chunk and finally repaints that chunk's biome. Ledge
 * shape comes from a Probe, which turns a column into a Spot, or into null off the ledge. Every
 * random choice is seeded from the world seed plus a block position or a grid-cell hash. A feature
 * wider than a chunk is therefore rebuilt identically by each chunk it touches, and each chunk
 * keeps only the part inside its own box.
 */
package com.lansaza.alterna.worldgen;

import com.lansaza.alterna.Alterna;
import com.lansaza.alterna.block.ModBlocks;
import com.lansaza.alterna.block.PurpleSugarCaneBlock;
import com.lansaza.alterna.block.TetraNestBlock;
import com.lansaza.alterna.entity.CragbackEntity;
import com.lansaza.alterna.entity.ModEntities;
import com.lansaza.alterna.entity.TetraEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.QuartPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DoublePlantBlock;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.SweetBerryBushBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.levelgen.structure.BoundingBox;

/**
 * Terrain, decoration and biome painting for the Lichen Savanna ledges.
 *
 * Every horizontal coordinate is a block coordinate and all randomness is derived
 * from the world seed and position, so results are continuous across chunk borders
 * and independent of chunk generation order.
 */
public final class LichenSavanna {
    /**
     * Key that paintBiome looks up in the biome registry; if the registry lacks it, painting is
     * skipped.
     */
    public static final ResourceKey<Biome> BIOME = ResourceKey.create(Registries.BIOME, Alterna.id("lichen_savanna"));
    private static final long POND_SALT = 1517949345L;

    /**
     * Only static helpers; never instantiated.
     */
    private LichenSavanna() {}

    /** Samples the ledge shape at a block column; returns null outside of a ledge. */
    public interface Probe {
        Spot at(int x, int z);
    }

    /**
     * A column's position on a ledge.
     *
     * @param edgeDistNorm normalized distance from the ledge edge
     * @param lengthNorm normalized position along the ledge
     * @param distFromWall blocks inward from the wall
     */
    public record Spot(double edgeDistNorm, double lengthNorm, double distFromWall) {
        /**
         * True when edgeDistNorm and lengthNorm are at most the given caps and distFromWall is at
         * least the given minimum. Larger caps and a smaller wall minimum accept more columns, so
         * each decoration pass picks how far into the ledge it must sit.
         */
        boolean interior(double maxEdge, double maxLength, double minWall) {
            return edgeDistNorm <= maxEdge && lengthNorm <= maxLength && distFromWall >= minWall;
        }
    }

    private interface CellVisitor {
        void visit(int x, int z, long hash);
    }

    /**
     * Scrambles all 64 bits so that neighbouring lattice coordinates give unrelated outputs; pure,
     * so the same input always gives the same value.
     */
    private static long mix64(long z) {
        z += -7046029254386353131L;
        z = (z ^ z >>> 30) * -4658895280553007687L;
        z = (z ^ z >>> 27) * -7723592293110705685L;
        return z ^ z >>> 31;
    }

    /** Hashed lattice value in [-1, 1]. */
    private static double lattice(int x, int z, long seed) {
        // x and z are mixed in two separate rounds, so swapping them gives a different value.
        long h = mix64(seed ^ x * 7146057691288625177L);
        h = mix64(h ^ z * 2232777461L);
        // Keeps 24 high bits (0 to 16777215), divides by 16777215 into [0, 1], then maps to [-1,
        // 1]: 0 gives -1.0 and 16777215 gives 1.0.
        return (h >>> 40 & 0xffffffL) / 1.6777215E07 * 2.0 - 1.0;
    }

    private static double smooth(double t) {
        // Smoothstep 3t² - 2t³ has zero slope at t = 0 and t = 1, so the noise has no visible
        // creases along lattice lines; t = 0.25 gives 0.15625 and t = 0.5 gives 0.5.
        return t * t * (3.0 - 2.0 * t);
    }

    /**
     * Bilinear blend of the four lattice values around (x/scale, z/scale), eased by smooth; the
     * result stays within [-1, 1].
     */
    static double valueNoise(double x, double z, long seed, double scale) {
        double fx = x / scale;
        double fz = z / scale;
        // Mth.floor rounds toward negative infinity, so the fraction stays in [0, 1) for negative
        // coordinates too: x = -3, scale 13 gives fx ≈ -0.23, ix = -1, fraction ≈ 0.77.
        int ix = Mth.floor(fx);
        int iz = Mth.floor(fz);
        double tx = smooth(fx - ix);
        double tz = smooth(fz - iz);
        double top = Mth.lerp(tx, lattice(ix, iz, seed), lattice(ix + 1, iz, seed));
        double bottom = Mth.lerp(tx, lattice(ix, iz + 1, seed), lattice(ix + 1, iz + 1, seed));
        return Mth.lerp(tz, top, bottom);
    }

    /** Domain-warped value noise with a finer second octave. */
    static double organic(double x, double z, long seed, double scale) {
        // The warp offsets come from noise at twice the scale and reach up to 0.8 × scale blocks,
        // so shapes bend smoothly instead of following the lattice grid.
        double dx = valueNoise(x, z, seed ^ 0x51A7L, scale * 2.0) * scale * 0.8;
        double dz = valueNoise(x, z, seed ^ 0x2B9CL, scale * 2.0) * scale * 0.8;
        // Weights 0.65 and 0.35 add up to 1, so the sum stays in [-1, 1]; the detail octave reads
        // the offsets rotated (x - dz, z + dx) and runs at half scale.
        return valueNoise(x + dx, z + dz, seed, scale) * 0.65
                + valueNoise(x - dz, z + dx, seed ^ 0x77L, scale * 0.5) * 0.35;
    }

    /** Water depth of a pond at this column, or 0 where there is none. */
    public static int pondDepth(long seed, int x, int z, Spot spot) {
        // Ponds form only well inside the ledge. A null spot, or a column near the edge, the ends
        // or the wall, always gives depth 0.
        if (spot != null && spot.interior(0.62, 0.78, 7.0)) {
            // Pond noise at scale 13: n = 0.5 gives depth 1 and n = 0.7 gives depth 2. Deeper
            // water therefore sits in the centre of each shallow patch.
            double n = organic(x, z, seed ^ 0x5a7a11a1L, 13.0);
            if (n > 0.6) {
                return 2;
            }
            if (n > 0.44) {
                return 1;
            }
            return 0;
        }
        return 0;
    }

    public static void placeLedgeBlock(WorldGenLevel level, BlockPos pos, int topY, boolean isTop, boolean isBottom,
            boolean isOuterEdge, Spot spot, int pond, boolean nearPond, long seed, BlockState wallRock) {
        int x = pos.getX();
        int y = pos.getY();
        int z = pos.getZ();
        // Seeded from the block position and the world seed, so a block gets the same rolls
        // whichever chunk generates it and in whatever order.
        RandomSource random = RandomSource.create(x * 3129871L ^ y * 116129781L ^ z * 98765431L ^ seed);
        // Pond water with lily pads on top and seagrass on the floor
        if (pond > 0 && y > topY - pond) {
            level.setBlock(pos, Blocks.WATER.defaultBlockState(), Block.UPDATE_CLIENTS);
            // The lily pad roll runs only on the surface block. The seagrass roll runs only on the
            // lowest water block, which for a depth-1 pond is that same surface block, and then
            // only if no lily pad was placed.
            if (y == topY && random.nextFloat() < 0.07F && level.getBlockState(pos.above()).isAir()) {
                level.setBlock(pos.above(), Blocks.LILY_PAD.defaultBlockState(), Block.UPDATE_CLIENTS);
            } else if (y == topY - pond + 1 && random.nextFloat() < 0.25F) {
                level.setBlock(pos, Blocks.SEAGRASS.defaultBlockState(), Block.UPDATE_CLIENTS);
            }
            return;
        }
        // Pond bed
        if (pond > 0 && y == topY - pond) {
            float r = random.nextFloat();
            level.setBlock(pos,
                    r < 0.5F ? Blocks.MUD.defaultBlockState()
                    : r < 0.8F ? Blocks.CLAY.defaultBlockState() : Blocks.SAND.defaultBlockState(),
                    Block.UPDATE_CLIENTS);
            return;
        }
        // Ledge body below the surface
        if (!isTop) {
            // A bottom block hangs roots into air below it before it becomes ledge body.
            if (isBottom && random.nextFloat() < 0.1F && level.getBlockState(pos.below()).isAir()) {
                level.setBlock(pos.below(), Blocks.HANGING_ROOTS.defaultBlockState(), Block.UPDATE_CLIENTS);
            }
            // The three blocks under the surface are dirt; deeper blocks are wallRock, with a 12%
            // chance of lichen stone.
            level.setBlock(pos,
                    y > topY - 3 ? Blocks.DIRT.defaultBlockState()
                    : random.nextFloat() < 0.12F ? ModBlocks.LICHEN_STONE.get().defaultBlockState() : wallRock,
                    Block.UPDATE_CLIENTS);
            return;
        }
        // Surface soil: shores get mostly mud; high patch noise gives coarse dirt, with a mixed
        // band from 0.4 to 0.46; very low noise gives podzol. The outer edge may then be turned to
        // lichen stone.
        double patch = organic(x, z, seed ^ 0xc0a25eL, 8.0);
        BlockState ground;
        if (nearPond) {
            ground = random.nextFloat() < 0.7F ? Blocks.MUD.defaultBlockState()
                    : ModBlocks.LICHEN_TURF.get().defaultBlockState();
        } else if (patch > 0.46) {
            ground = Blocks.COARSE_DIRT.defaultBlockState();
        } else if (patch > 0.4) {
            ground = random.nextFloat() < 0.5F ? Blocks.COARSE_DIRT.defaultBlockState()
                    : ModBlocks.LICHEN_TURF.get().defaultBlockState();
        } else if (patch < -0.52) {
            ground = Blocks.PODZOL.defaultBlockState();
        } else {
            ground = ModBlocks.LICHEN_TURF.get().defaultBlockState();
        }
        if (isOuterEdge && random.nextFloat() < 0.3F) {
            ground = ModBlocks.LICHEN_STONE.get().defaultBlockState();
        }
        level.setBlock(pos, ground, Block.UPDATE_CLIENTS);
        BlockPos up = pos.above();
        // Plants are only placed into air, so anything already above the surface is kept.
        if (!level.getBlockState(up).isAir()) {
            return;
        }
        // Sugar cane along pond shores
        if (nearPond) {
            if (random.nextFloat() < 0.3F) {
                // Cane is 1 to 3 blocks tall. The loop stops at the first non-air block, and only
                // the block at index h - 1 gets TOP set, so a cane cut short has no TOP block.
                int h = 1 + random.nextInt(3);
                for (int i = 0; i < h && level.getBlockState(up.above(i)).isAir(); i++) {
                    level.setBlock(up.above(i),
                            ModBlocks.PURPLE_SUGAR_CANE.get().defaultBlockState()
                            .setValue(PurpleSugarCaneBlock.TOP, i == h - 1), Block.UPDATE_CLIENTS);
                }
            }
            return;
        }
        // Berry bush thickets
        double thicket = organic(x, z, seed ^ 0xbe77eeL, 7.0);
        // Bushes skip lichen stone ground. Large-scale noise (scale 22) picks between currant and
        // sweet berry, so each thicket tends to be a single kind.
        if (thicket > 0.5 && random.nextFloat() < 0.32F && !ground.is(ModBlocks.LICHEN_STONE.get())) {
            boolean currant = organic(x, z, seed ^ 0xc0441L, 22.0) > 0.0;
            BlockState bush = (currant
                    ? ModBlocks.WHITE_CURRANT_BERRY_BUSH.get().defaultBlockState()
                    : Blocks.SWEET_BERRY_BUSH.defaultBlockState())
                    .setValue(SweetBerryBushBlock.AGE, 1 + random.nextInt(3));
            level.setBlock(up, bush, Block.UPDATE_CLIENTS);
            return;
        }
        // Ground cover, denser where the lush noise is high
        double lush = organic(x, z, seed ^ 0x6a55L, 14.0);
        float roll = random.nextFloat();
        // The ground cover bands follow the grass chance. lush = 0.5 gives 0.56: grass below 0.56,
        // ember cap up to 0.61, violet bush up to 0.64, weavecap sprout up to 0.645, and bare
        // ground above that. lush = -1 drops the grass chance to 0.14.
        float grassChance = (float) (0.42 + 0.28 * lush);
        if (roll < grassChance) {
            // The tall two-block grass is placed only when the second block up is air as well.
            if (random.nextFloat() < 0.22F && level.getBlockState(up.above()).isAir()) {
                DoublePlantBlock.placeAt(level, ModBlocks.TALL_LICHEN_GRASS.get().defaultBlockState(), up,
                        Block.UPDATE_CLIENTS);
            } else {
                level.setBlock(up,
                        random.nextFloat() < 0.85F
                        ? ModBlocks.LICHEN_GRASS.get().defaultBlockState()
                        : Blocks.SHORT_GRASS.defaultBlockState(), Block.UPDATE_CLIENTS);
            }
        } else if (roll < grassChance + 0.05F) {
            level.setBlock(up, ModBlocks.EMBER_CAP.get().defaultBlockState(), Block.UPDATE_CLIENTS);
        } else if (roll < grassChance + 0.08F) {
            level.setBlock(up, ModBlocks.VIOLET_BUSH.get().defaultBlockState(), Block.UPDATE_CLIENTS);
        } else if (roll < grassChance + 0.085F) {
            level.setBlock(up, ModBlocks.WEAVECAP_SPROUT.get().defaultBlockState(), Block.UPDATE_CLIENTS);
        }
    }

    /**
     * Deterministic hash of a grid cell, mixed with a salt. Passes with different salts place
     * their points independently even when they share a cell size.
     */
    private static long cellHash(long seed, int cx, int cz, long salt) {
        long h = seed ^ salt;
        h ^= cx * -7046029254386353131L;
        h = Long.rotateLeft(h, 23) ^ cz * -4417276706812531889L;
        h *= 1609587929392839161L;
        return h ^ h >>> 29;
    }

    /**
     * Visits one jittered point per grid cell for every cell whose area, grown by
     * {@code margin}, may reach into the chunk.
     */
    private static void forEachCell(long seed, long salt, int cell, int margin, BoundingBox chunk, CellVisitor visitor) {
        // Cell range covering the chunk grown by margin on each side. floorDiv keeps negative
        // coordinates in the right cell: floorDiv(-1, 56) is -1, not 0.
        int c0x = Math.floorDiv(chunk.minX() - margin, cell);
        int c1x = Math.floorDiv(chunk.maxX() + margin, cell);
        int c0z = Math.floorDiv(chunk.minZ() - margin, cell);
        int c1z = Math.floorDiv(chunk.maxZ() + margin, cell);
        for (int cx = c0x; cx <= c1x; cx++) {
            for (int cz = c0z; cz <= c1z; cz++) {
                long h = cellHash(seed, cx, cz, salt);
                // The point is inset 2 blocks from each cell wall. With cell 56, the offset runs
                // from 2 to 53.
                int x = cx * cell + 2 + Math.floorMod(h, cell - 4);
                int z = cz * cell + 2 + Math.floorMod(h >>> 16, cell - 4);
                // Only the high 32 bits reach the visitor, so the value is non-negative and
                // callers can use floorMod(h, 100) as a percentage roll.
                visitor.visit(x, z, h >>> 32);
            }
        }
    }

    public static void decorateChunk(WorldGenLevel level, ChunkPos chunkPos, int topY, int pedestal, long seed,
            Probe probe) {
        // Clip box for the whole chunk column; every placement below is limited to it.
        BoundingBox clip = new BoundingBox(chunkPos.getMinBlockX(), level.getMinY(), chunkPos.getMinBlockZ(),
                chunkPos.getMaxBlockX(), level.getMaxY(), chunkPos.getMaxBlockZ());
        int ground = topY + 1;
        // Giant trees: one point per 56-block cell, kept 70% of the time. The 34-block margin lets
        // a tree rooted in a nearby chunk still draw its part inside this one.
        forEachCell(seed, 399943L, 56, 34, clip, (x, z, h) -> {
            if (Math.floorMod(h, 100) >= 70) {
                return;
            }
            Spot s = probe.at(x, z);
            // Every tree, bush-tree and boulder pass needs its point inside the ledge by that
            // pass's bounds and refuses pond columns.
            if (s != null && s.interior(0.55, 0.72, 14.0) && pondDepth(seed, x, z, s) <= 0) {
                WeavecapTree.placeClipped(level, h * 31L + x, new BlockPos(x, ground, z), WeavecapGeometry.Size.GIANT,
                        clip);
            }
        });
        // Medium trees use 22-block cells and are kept 45% of the time. They take looser interior
        // bounds than giant trees.
        forEachCell(seed, 16081L, 22, 18, clip, (x, z, h) -> {
            if (Math.floorMod(h, 100) >= 45) {
                return;
            }
            Spot s = probe.at(x, z);
            if (s != null && s.interior(0.7, 0.85, 8.0) && pondDepth(seed, x, z, s) <= 0) {
                WeavecapTree.placeClipped(level, h * 17L + z, new BlockPos(x, ground, z), WeavecapGeometry.Size.MEDIUM,
                        clip);
            }
        });
        // Small trees use 13-block cells, kept 22% of the time. They take looser bounds again.
        forEachCell(seed, 23057L, 13, 9, clip, (x, z, h) -> {
            if (Math.floorMod(h, 100) >= 22) {
                return;
            }
            Spot s = probe.at(x, z);
            if (s != null && s.interior(0.82, 0.9, 4.0) && pondDepth(seed, x, z, s) <= 0) {
                WeavecapTree.placeClipped(level, h * 13L + x * 7L, new BlockPos(x, ground, z),
                        WeavecapGeometry.Size.SMALL, clip);
            }
        });
        // Violet trees use 11-block cells, kept 18% of the time. A margin of 4 covers canopies
        // that reach a few blocks past their trunk.
        forEachCell(seed, 1808L, 11, 4, clip, (x, z, h) -> {
            if (Math.floorMod(h, 100) >= 18) {
                return;
            }
            Spot s = probe.at(x, z);
            if (s != null && s.interior(0.85, 0.92, 3.0) && pondDepth(seed, x, z, s) <= 0) {
                placeVioletTree(level, new BlockPos(x, ground, z), RandomSource.create(h), clip);
            }
        });
        // Boulders use 17-block cells, kept 30% of the time. They are placed after the trees, and
        // since placeBoulder overwrites anything but water, they can cut into earlier blocks.
        forEachCell(seed, 45085L, 17, 6, clip, (x, z, h) -> {
            if (Math.floorMod(h, 100) >= 30) {
                return;
            }
            Spot s = probe.at(x, z);
            if (s != null && s.interior(0.9, 0.95, 3.0) && pondDepth(seed, x, z, s) <= 0) {
                placeBoulder(level, new BlockPos(x, ground, z), RandomSource.create(h ^ 0xb0bL), clip);
            }
        });
        // Mobs are only spawned from cells whose point lies inside this chunk
        forEachCell(seed, 20093L, 40, 0, clip, (x, z, h) -> {
            if (Math.floorMod(h, 100) < 55 && clip.isInside(x, ground, z)) {
                Spot s = probe.at(x, z);
                if (s != null && s.interior(0.7, 0.85, 8.0) && pondDepth(seed, x, z, s) <= 0) {
                    spawnHerd(level, new BlockPos(x, ground, z), RandomSource.create(h), clip);
                }
            }
        });
        // Flocks spawn 12 blocks above the surface and only need the point to be on a ledge; they
        // ignore interior bounds and ponds.
        forEachCell(seed, 32378L, 48, 0, clip, (x, z, h) -> {
            if (Math.floorMod(h, 100) < 60 && clip.isInside(x, ground, z)) {
                Spot s = probe.at(x, z);
                if (s == null) {
                    return;
                }
                spawnFlock(level, new BlockPos(x, ground + 12, z), RandomSource.create(h), clip);
            }
        });
        // Nests and biome painting run last; nest placement searches down through blocks the steps
        // above have already placed.
        placeTetraNests(level, chunkPos, topY, seed, clip);
        paintBiome(level, chunkPos, topY, pedestal, probe);
    }

    private static boolean canGrowOver(BlockState s) {
        // Air, replaceable blocks and this biome's small ground plants count as free space for
        // tree parts.
        return s.isAir() || s.canBeReplaced() || s.is(ModBlocks.LICHEN_GRASS.get())
                || s.is(ModBlocks.TALL_LICHEN_GRASS.get()) || s.is(ModBlocks.EMBER_CAP.get())
                || s.is(ModBlocks.VIOLET_BUSH.get()) || s.is(ModBlocks.WEAVECAP_SPROUT.get());
    }

    /** Sets a block inside the clip box, only over plants or replaceable blocks unless forced. */
    private static void setIn(WorldGenLevel level, BoundingBox clip, BlockPos p, BlockState state, boolean force) {
        if (!clip.isInside(p)) {
            return;
        }
        if (force || canGrowOver(level.getBlockState(p))) {
            level.setBlock(p, state, Block.UPDATE_CLIENTS);
        }
    }

    private static void placeVioletTree(WorldGenLevel level, BlockPos base, RandomSource r, BoundingBox clip) {
        // The trunk is 3 to 5 logs; only its top log is offset by lx and lz, each in -1..1.
        int h = 3 + r.nextInt(3);
        BlockState log = ModBlocks.WEAVECAP_LOG.get().defaultBlockState();
        BlockState leaves = ModBlocks.VIOLET_LEAVES.get()
                .defaultBlockState().setValue(LeavesBlock.PERSISTENT, false).setValue(LeavesBlock.DISTANCE, 1);
        // The top log leans one step sideways
        int lx = r.nextInt(3) - 1;
        int lz = r.nextInt(3) - 1;
        BlockPos top = base;
        for (int i = 0; i < h; i++) {
            top = base.offset(i >= h - 1 ? lx : 0, i, i >= h - 1 ? lz : 0);
            setIn(level, clip, top, log, false);
        }
        // Canopy radius 2 or 3.
        int rad = 2 + r.nextInt(2);
        for (int dx = -rad; dx <= rad; dx++) {
            for (int dy = -1; dy <= 2; dy++) {
                for (int dz = -rad; dz <= rad; dz++) {
                    // Vertical distance is weighted by 2.2 around a centre half a block up. For
                    // rad 2, the layers dy = 0 and dy = 1 (0.55) fit, but dy = -1 and dy = 2
                    // (4.95) exceed the 4.6 limit. Only rad 3 fills four layers.
                    double d = dx * dx + dz * dz + (dy - 0.5) * (dy - 0.5) * 2.2;
                    // Flattened canopy with a ragged outer shell
                    if (d <= rad * rad + 0.6 && (d <= rad * rad - 1.5 || r.nextFloat() >= 0.35F)) {
                        // The canopy starts at the top log's level, because dy = -1 plus 1 gives
                        // 0.
                        BlockPos p = top.offset(dx, dy + 1, dz);
                        setIn(level, clip, p, leaves, false);
                    }
                }
            }
        }
    }

    private static void placeBoulder(WorldGenLevel level, BlockPos base, RandomSource r, BoundingBox clip) {
        BlockState[] rocks = {Blocks.TUFF.defaultBlockState(), Blocks.ANDESITE.defaultBlockState(),
                Blocks.COBBLESTONE.defaultBlockState(), ModBlocks.LICHEN_STONE.get().defaultBlockState(),
                Blocks.MOSSY_COBBLESTONE.defaultBlockState(), Blocks.DEEPSLATE.defaultBlockState()};
        // 35% of boulders are big, with rx from 2.5 to 4.5; the others have rx from 1.0 to 2.2. ry
        // is 60 to 95% of rx and rz is 70 to 120% of rx.
        boolean big = r.nextFloat() < 0.35F;
        double rx = big ? 2.5 + r.nextDouble() * 2.0 : 1.0 + r.nextDouble() * 1.2;
        double ry = rx * (0.6 + r.nextDouble() * 0.35);
        double rz = rx * (0.7 + r.nextDouble() * 0.5);
        // One block of slack beyond the larger horizontal radius lets the roughened threshold,
        // which goes up to 1.15, still reach cells just outside the ellipsoid.
        int reach = (int) Math.ceil(Math.max(rx, rz)) + 1;
        for (int dx = -reach; dx <= reach; dx++) {
            for (int dy = -2; dy <= (int) Math.ceil(ry); dy++) {
                for (int dz = -reach; dz <= reach; dz++) {
                    // Rough ellipsoid, sunk one block into the ground
                    double v = dx * dx / (rx * rx) + dy * dy / (ry * ry) + dz * dz / (rz * rz);
                    // A fresh random threshold per cell makes the surface uneven. Loop order fixes
                    // the order of random draws, so the same seed gives the same rock.
                    if (v <= 1.0 + r.nextDouble() * 0.15) {
                        BlockPos p = base.offset(dx, dy - 1, dz);
                        // The rolls are drawn for every cell, inside the clip box or not, so each
                        // chunk draws the same boulder.
                        BlockState rock = rocks[r.nextInt(rocks.length)];
                        // Cells in the top block-high band of the boulder turn into lichen
                        // stone 40% of the time.
                        if (dy >= ry - 1.0 && r.nextFloat() < 0.4F) {
                            rock = ModBlocks.LICHEN_STONE.get().defaultBlockState();
                        }
                        if (clip.isInside(p)) {
                            BlockState cur = level.getBlockState(p);
                            // Water is never replaced, so boulders do not drain or dam ponds.
                            if (!cur.is(Blocks.WATER)) {
                                level.setBlock(p, rock, Block.UPDATE_CLIENTS);
                            }
                        }
                    }
                }
            }
        }
    }

    private static void spawnHerd(WorldGenLevel level, BlockPos center, RandomSource r, BoundingBox clip) {
        // Three to five cragbacks within 4 blocks of the centre. An offset outside the chunk falls
        // back to the centre, so entities are only added inside this chunk.
        int count = 3 + r.nextInt(3);
        for (int i = 0; i < count; i++) {
            BlockPos p = center.offset(r.nextInt(9) - 4, 0, r.nextInt(9) - 4);
            if (!clip.isInside(p)) {
                p = center;
            }
            // Find solid footing with three blocks of headroom
            for (int dy = 3; dy >= -2; dy--) {
                BlockPos q = p.above(dy);
                if (level.getBlockState(q.below()).isSolid() && level.getBlockState(q).isAir()
                        && level.getBlockState(q.above()).isAir() && level.getBlockState(q.above(2)).isAir()) {
                    p = q;
                    break;
                }
            }
            CragbackEntity e = ModEntities.CRAGBACK.get()
                    .create(level.getLevel(), EntitySpawnReason.CHUNK_GENERATION);
            if (e != null) {
                e.snapTo(p.getX() + 0.5, p.getY(), p.getZ() + 0.5, r.nextFloat() * 360.0F, 0.0F);
                e.finalizeSpawn(level, level.getCurrentDifficultyAt(p), EntitySpawnReason.CHUNK_GENERATION, null);
                // On a coin flip, the last herd member starts as a baby.
                if (i == count - 1 && r.nextBoolean()) {
                    e.setAge(AgeableMob.BABY_START_AGE);
                }
                level.addFreshEntityWithPassengers(e);
            }
        }
    }

    private static void spawnFlock(WorldGenLevel level, BlockPos center, RandomSource r, BoundingBox clip) {
        // Three to six tetras, offset up to 3 blocks sideways and 0 to 4 up. A blocked or
        // out-of-chunk spot falls back to the centre, and the entity is skipped if the centre is
        // not air either.
        int count = 3 + r.nextInt(4);
        for (int i = 0; i < count; i++) {
            BlockPos p = center.offset(r.nextInt(7) - 3, r.nextInt(5), r.nextInt(7) - 3);
            if (!clip.isInside(p) || !level.getBlockState(p).isAir()) {
                p = center;
            }
            if (level.getBlockState(p).isAir()) {
                TetraEntity e = ModEntities.TETRA.get()
                        .create(level.getLevel(), EntitySpawnReason.CHUNK_GENERATION);
                if (e != null) {
                    e.snapTo(p.getX() + 0.5, p.getY() + 0.2, p.getZ() + 0.5, r.nextFloat() * 360.0F, 0.0F);
                    e.finalizeSpawn(level, level.getCurrentDifficultyAt(p), EntitySpawnReason.CHUNK_GENERATION, null);
                    level.addFreshEntityWithPassengers(e);
                }
            }
        }
    }

    /** Places up to two nests on ledges next to a drop, each with a few tetras. */
    private static void placeTetraNests(WorldGenLevel level, ChunkPos chunkPos, int topY, long seed, BoundingBox clip) {
        // The roll comes from the chunk's own cell hash, so about one chunk in three attempts
        // nests, and the same chunks every time.
        RandomSource r = RandomSource.create(cellHash(seed, chunkPos.x(), chunkPos.z(), 11863L));
        if (r.nextInt(3) != 0) {
            return;
        }
        int placed = 0;
        for (int attempt = 0; attempt < 24 && placed < 2; attempt++) {
            // Offsets 1 to 14 keep the candidate and its four neighbours inside this chunk.
            int x = chunkPos.getMinBlockX() + 1 + r.nextInt(14);
            int z = chunkPos.getMinBlockZ() + 1 + r.nextInt(14);
            int y = topY + 70;
            // Walks down from topY + 70 to topY + 7, looking for an air block with air above and a
            // floor whose top face is sturdy.
            while (y > topY + 6) {
                BlockPos p = new BlockPos(x, y, z);
                BlockState below = level.getBlockState(p.below());
                if (!level.getBlockState(p).isAir() || !level.getBlockState(p.above()).isAir()
                        || !below.isFaceSturdy(level, p.below(), Direction.UP)) {
                    y--;
                    continue;
                }
                // The first standing spot found ends the attempt through the break below, whether
                // or not it is next to a drop. Each attempt therefore tests only the highest spot
                // in its column.
                if (dropBeside(level, p)) {
                    level.setBlock(p,
                            ModBlocks.TETRA_NEST.get().defaultBlockState()
                            .setValue(TetraNestBlock.EGGS, r.nextInt(4)), Block.UPDATE_CLIENTS);
                    int n = 1 + r.nextInt(3);
                    for (int i = 0; i < n; i++) {
                        // Tetras go 1 to 3 blocks above the nest and are linked back to it.
                        // Positions that are not air are skipped.
                        BlockPos q = p.above(1 + r.nextInt(3));
                        if (level.getBlockState(q).isAir()) {
                            TetraEntity e = ModEntities.TETRA.get()
                                    .create(level.getLevel(), EntitySpawnReason.CHUNK_GENERATION);
                            if (e != null) {
                                e.snapTo(q.getX() + 0.5, q.getY(), q.getZ() + 0.5, r.nextFloat() * 360.0F, 0.0F);
                                e.finalizeSpawn(level, level.getCurrentDifficultyAt(q),
                                        EntitySpawnReason.CHUNK_GENERATION, null);
                                e.setHomeNest(p);
                                level.addFreshEntityWithPassengers(e);
                            }
                        }
                    }
                    placed++;
                }
                break;
            }
        }
    }

    /** Whether any horizontal neighbour has at least eight blocks of air below it. */
    private static boolean dropBeside(WorldGenLevel level, BlockPos p) {
        for (Direction d : Direction.Plane.HORIZONTAL) {
            BlockPos s = p.relative(d);
            int drop = 0;
            // Counts air downward from the neighbour block itself. Eight air blocks in a row, from
            // the neighbour down to seven below it, count as a drop.
            while (drop < 8 && level.getBlockState(s.below(drop)).isAir()) {
                drop++;
            }
            if (drop >= 8) {
                return true;
            }
        }
        return false;
    }

    /** Overwrites the chunk's biome with the Lichen Savanna in ledge columns within the height band. */
    private static void paintBiome(WorldGenLevel level, ChunkPos chunkPos, int topY, int pedestal, Probe probe) {
        Holder<Biome> biome = level.registryAccess().lookupOrThrow(Registries.BIOME).get(BIOME).orElse(null);
        if (biome == null) {
            return;
        }
        ChunkAccess chunk = level.getChunk(chunkPos.x(), chunkPos.z());
        // Painted height band: with topY 100 and pedestal 20, quarts whose block y is 76 to 156
        // are repainted.
        int yMin = topY - pedestal - 4;
        int yMax = topY + 56;
        boolean[] cols = new boolean[16];
        boolean any = false;
        for (int qx = 0; qx < 4; qx++) {
            for (int qz = 0; qz < 4; qz++) {
                // Samples the centre (offset 2) of each 4×4 quart column, so a quart column is
                // painted whenever its middle is on a ledge.
                int bx = chunkPos.getMinBlockX() + qx * 4 + 2;
                int bz = chunkPos.getMinBlockZ() + qz * 4 + 2;
                Spot s = probe.at(bx, bz);
                cols[qx * 4 + qz] = s != null;
                any |= s != null;
            }
        }
        // Chunks with no ledge column keep their biomes untouched.
        if (!any) {
            return;
        }
        int qMinX = QuartPos.fromBlock(chunkPos.getMinBlockX());
        int qMinZ = QuartPos.fromBlock(chunkPos.getMinBlockZ());
        chunk.fillBiomesFromNoise((quartX, quartY, quartZ, sampler) -> {
            Holder<Biome> current = chunk.getNoiseBiome(quartX, quartY, quartZ);
            int by = QuartPos.toBlock(quartY);
            // cols is indexed by quart offset within the chunk, as x × 4 + z, matching how it was
            // filled. Quarts outside the band or off the ledge return their current biome
            // unchanged.
            if (by >= yMin && by <= yMax && cols[(quartX - qMinX) * 4 + (quartZ - qMinZ)]) {
                return biome;
            }
            return current;
        }, null);
    }
}
