/*
 * Connects WeavecapGeometry to a live level. levelSink classifies each block into the status codes
 * the rasterizer reads and turns each Kind into a Weavecap block state. The two entry points build
 * a tree, place it, and then hang vines from the wood that placement left. Vines come afterwards
 * because drapeVines reads the blocks actually in the level, so only wood that was really written
 * can carry them.
 */
package com.lansaza.alterna.worldgen;

import com.lansaza.alterna.block.ModBlocks;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.VineBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.BoundingBox;

/**
 * Places Weavecap geometry into a level and hangs vines from the placed wood.
 */
public final class WeavecapTree {
    private WeavecapTree() {
    }

    /**
     * Blocks that count as free, so a strand or a cap may fill them.
     */
    private static boolean replaceable(BlockState s) {
        return s.isAir() || s.canBeReplaced() || s.is(BlockTags.LEAVES)
                || s.is(ModBlocks.LICHEN_GRASS.get()) || s.is(ModBlocks.TALL_LICHEN_GRASS.get())
                || s.is(ModBlocks.EMBER_CAP.get()) || s.is(ModBlocks.VIOLET_BUSH.get())
                || s.is(ModBlocks.WEAVECAP_SPROUT.get());
    }

    /**
     * Soil accepts strands but not caps, because rasterCap writes only into free cells.
     */
    private static boolean soil(BlockState s) {
        return s.is(ModBlocks.LICHEN_TURF.get()) || s.is(Blocks.DIRT) || s.is(Blocks.COARSE_DIRT)
                || s.is(Blocks.MOSS_BLOCK) || s.is(Blocks.MUD);
    }

    static WeavecapGeometry.Sink levelSink(LevelAccessor level) {
        // One mutable position serves both methods and each call sets it before use, so calls on
        // one sink must not overlap.
        final BlockPos.MutableBlockPos m = new BlockPos.MutableBlockPos();
        return new WeavecapGeometry.Sink() {
            @Override
            public int status(int x, int y, int z) {
                BlockState s = level.getBlockState(m.set(x, y, z));
                // Tree blocks are checked before replaceability, so an existing Weavecap block
                // always reports 3 or 4, never 1.
                if (s.is(ModBlocks.WEAVECAP_LOG.get()) || s.is(ModBlocks.WEAVECAP_WOOD.get())) {
                    return 3; // existing Weavecap wood
                }
                if (s.is(ModBlocks.WEAVECAP_CAP.get()) || s.is(ModBlocks.WEAVECAP_GILLS.get())) {
                    return 4; // existing Weavecap cap or gills
                }
                if (replaceable(s)) return 1;
                if (soil(s)) return 2;
                return 0;
            }

            @Override
            public void put(int x, int y, int z, WeavecapGeometry.Kind kind) {
                BlockState st = switch (kind) {
                    case LOG_X -> ModBlocks.WEAVECAP_LOG.get().defaultBlockState()
                            .setValue(RotatedPillarBlock.AXIS, Direction.Axis.X);
                    // The vertical axis comes from the log's default state.
                    case LOG_Y -> ModBlocks.WEAVECAP_LOG.get().defaultBlockState();
                    case LOG_Z -> ModBlocks.WEAVECAP_LOG.get().defaultBlockState()
                            .setValue(RotatedPillarBlock.AXIS, Direction.Axis.Z);
                    case WOOD -> ModBlocks.WEAVECAP_WOOD.get().defaultBlockState();
                    case CAP -> ModBlocks.WEAVECAP_CAP.get().defaultBlockState();
                    case GILLS -> ModBlocks.WEAVECAP_GILLS.get().defaultBlockState();
                    case MOSS -> ModBlocks.LICHEN_TURF.get().defaultBlockState();
                };
                // Sends the change to clients without the neighbour-update flag, so neighbours are
                // not notified as the tree is placed.
                level.setBlock(m.set(x, y, z), st, Block.UPDATE_CLIENTS);
            }
        };
    }

    /** Requires nine blocks of air directly above the sapling. */
    public static boolean hasRoomForSapling(ServerLevel level, BlockPos pos) {
        // Checks the nine cells above pos, not pos itself, and fails on anything that is not air,
        // including replaceable plants.
        for (int y = 1; y <= 9; y++) {
            if (!level.getBlockState(pos.above(y)).isAir()) return false;
        }
        return true;
    }

    /** Grows a small Weavecap at the sapling position and hangs its vines. */
    public static boolean growFromSapling(ServerLevel level, BlockPos pos, RandomSource random) {
        // One seed drives both the shape and the vine hash.
        long seed = random.nextLong();
        WeavecapGeometry tree = WeavecapGeometry.build(seed, pos, WeavecapGeometry.Size.SMALL);
        tree.place(levelSink(level), null);
        drapeVines(level, tree, tree.bounds(), seed);
        // Always reports success; the room check is left to hasRoomForSapling.
        return true;
    }

    /**
     * Worldgen placement, clipped to the chunk box. Vines are hung only
     * within the horizontally clipped area.
     */
    public static void placeClipped(WorldGenLevel level, long seed, BlockPos base,
                                    WeavecapGeometry.Size size, BoundingBox chunkClip) {
        // Each chunk rebuilds the same geometry from the same seed and draws only its own slice,
        // so a tree that spans chunks joins up.
        WeavecapGeometry tree = WeavecapGeometry.build(seed, base, size);
        tree.place(levelSink(level), chunkClip);
        BoundingBox b = tree.bounds();
        if (!b.intersects(chunkClip)) return;
        // The vine box is clipped only horizontally, since vines are written into neighbouring
        // columns that must stay inside the chunk, while the full height range is kept.
        drapeVines(level, tree, new BoundingBox(
                Math.max(b.minX(), chunkClip.minX()), b.minY(),
                Math.max(b.minZ(), chunkClip.minZ()),
                Math.min(b.maxX(), chunkClip.maxX()), b.maxY(),
                Math.min(b.maxZ(), chunkClip.maxZ())), seed);
    }

    private static boolean isTreeWood(BlockState s) {
        return s.is(ModBlocks.WEAVECAP_LOG.get()) || s.is(ModBlocks.WEAVECAP_WOOD.get());
    }

    /**
     * Hang vines from the tree's own wood: for every Weavecap log or wood
     * block up to the root top, each horizontal face with air beside it may
     * start a short vine strand hanging down. Hash-decided, so the result is
     * reproducible for a given seed.
     */
    private static void drapeVines(LevelAccessor level, WeavecapGeometry tree,
                                   BoundingBox box, long seed) {
        // Only wood up to just under the main cap is considered for vines.
        int top = tree.rootTopY();
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        BlockPos.MutableBlockPos v = new BlockPos.MutableBlockPos();
        for (int x = box.minX(); x <= box.maxX(); x++) {
            for (int z = box.minZ(); z <= box.maxZ(); z++) {
                for (int y = box.minY(); y <= Math.min(top, box.maxY()); y++) {
                    if (!isTreeWood(level.getBlockState(p.set(x, y, z)))) continue;
                    for (Direction d : Direction.Plane.HORIZONTAL) {
                        int vx = x + d.getStepX(), vz = z + d.getStepZ();
                        // The vine column must lie inside the box, which keeps every vine within
                        // the clip.
                        if (vx < box.minX() || vx > box.maxX() || vz < box.minZ() || vz > box.maxZ()) {
                            continue;
                        }
                        // Position, seed and direction are mixed into a repeatable value; faces
                        // whose bits from 16 up give 45 or more out of 100 are skipped, so 45 of
                        // the 100 residues qualify.
                        long h = vx * 3129871L ^ y * 116129781L ^ vz * 98765431L
                                ^ seed ^ d.ordinal() * 2654435769L;
                        h = h * 25214903917L + 11L;
                        if (Math.floorMod(h >>> 16, 100) >= 45) continue;
                        // Only an air cell starts a vine, which also stops a strand from
                        // restarting where a vine already hangs.
                        if (!level.getBlockState(v.set(vx, y, vz)).isAir()) continue;
                        // The vine attaches on its face that points back at the wood.
                        BlockState vine = Blocks.VINE.defaultBlockState()
                                .setValue(VineBlock.getPropertyForFace(d.getOpposite()), true);
                        // Length is 1 to 5 from higher hash bits, cut short at the first non-air
                        // cell going down.
                        int len = 1 + Math.floorMod(h >>> 24, 5);
                        for (int i = 0; i < len; i++) {
                            v.set(vx, y - i, vz);
                            if (!level.getBlockState(v).isAir()) break;
                            level.setBlock(v, vine, Block.UPDATE_CLIENTS);
                        }
                    }
                }
            }
        }
    }
}
