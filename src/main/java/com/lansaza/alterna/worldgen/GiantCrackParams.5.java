package com.lansaza.alterna.worldgen;

import com.lansaza.alterna.block.ModBlocks;
import com.lansaza.alterna.block.PurpleSugarCaneBlock;
import com.lansaza.alterna.block.StarLilyBlock;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CaveVines;
import net.minecraft.world.level.block.KelpBlock;
import net.minecraft.world.level.block.SeaPickleBlock;
import net.minecraft.world.level.block.TallSeagrassBlock;
import net.minecraft.world.level.block.VineBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;

public class GiantCrackParams {
    private static boolean isSturdySolidRock(BlockState state, WorldGenLevel level, BlockPos pos,
                                             Direction dir) {
        if (state == null || state.isAir()) return false;
        Block block = state.getBlock();
        // Explicitly blacklist soft, hanging, or flimsy blocks
        if (block == ModBlocks.WILD_HANGING_MOSS.get()
                || block == Blocks.PALE_HANGING_MOSS
                || block == ModBlocks.CLOUDBERRY_VINES.get()
                || block == ModBlocks.CLOUDBERRY_VINES_PLANT.get()
                || block == ModBlocks.STAR_LILY_VINE.get()
                || block == ModBlocks.HANGING_STAR_LILY.get()
                || block == ModBlocks.HANGING_STAR_LILY_PLANT.get()
                || block == ModBlocks.WILD_MOSS_CARPET.get()
                || block == Blocks.PALE_MOSS_CARPET
                || block == ModBlocks.STAR_LILY.get()
                || block == ModBlocks.SHORT_DAZE.get()
                || block == ModBlocks.TALL_DAZE.get()
                || block == Blocks.SHORT_GRASS
                || block == Blocks.TALL_GRASS
                || block == Blocks.SWEET_BERRY_BUSH
                || block == ModBlocks.WHITE_CURRANT_BERRY_BUSH.get()
                || block instanceof VineBlock
                || block instanceof CaveVines) {
            return false;
        }
        // only accept truly solid or face-sturdy sides
        return state.isSolid() || state.isFaceSturdy(level, pos, dir);
    }

    private static boolean isCarveReplaceable(BlockState state) {
        if (state == null || state.isAir()) return false;
        // Allow the crack to carve through any non-air block
        return true;
    }

    private static void cleanUpFloatingFoliageAbove(WorldGenLevel level, BlockPos startPos) {
        BlockPos.MutableBlockPos mutPos = startPos.mutable();
        // Continuously check and delete foliage blocks directly above the carved area
        while (mutPos.getY() < level.getMaxY() - 1) {
            mutPos.move(Direction.UP);
            BlockState state = level.getBlockState(mutPos);
            if (state.isAir()) {
                break;
            }
            if (isFloatingFoliageOrPlant(state)) {
                level.setBlock(mutPos, Blocks.AIR.defaultBlockState(), 2);
            } else {
                // If we hit solid terrain (like dirt, stone), leave it alone and exit
                break;
            }
        }
    }

    private static boolean isFloatingFoliageOrPlant(BlockState state) {
        if (state == null || state.isAir()) return false;
        Block block = state.getBlock();
        return block instanceof net.minecraft.world.level.block.BushBlock
                || block instanceof net.minecraft.world.level.block.DoublePlantBlock
                || block instanceof net.minecraft.world.level.block.LeavesBlock
                || block instanceof net.minecraft.world.level.block.VineBlock
                || block instanceof net.minecraft.world.level.block.CaveVines
                || block instanceof net.minecraft.world.level.block.CaveVinesPlantBlock
                || block instanceof net.minecraft.world.level.block.MultifaceBlock
                || block instanceof net.minecraft.world.level.block.CarpetBlock
                || block instanceof net.minecraft.world.level.block.MossyCarpetBlock
                || block instanceof net.minecraft.world.level.block.HangingMossBlock
                || block instanceof net.minecraft.world.level.block.SnowLayerBlock
                || block instanceof net.minecraft.world.level.block.SugarCaneBlock
                || block instanceof net.minecraft.world.level.block.CactusBlock
                || block instanceof net.minecraft.world.level.block.BambooStalkBlock
                || block instanceof net.minecraft.world.level.block.BambooSaplingBlock
                || block == Blocks.LILY_PAD
                || block instanceof net.minecraft.world.level.block.GrowingPlantBlock
                || block instanceof net.minecraft.world.level.block.GrowingPlantHeadBlock
                || block instanceof net.minecraft.world.level.block.GrowingPlantBodyBlock
                || state.is(net.minecraft.tags.BlockTags.FLOWERS)
                || state.is(net.minecraft.tags.BlockTags.LEAVES)
                || state.is(net.minecraft.tags.BlockTags.SAPLINGS)
                || state.is(net.minecraft.tags.BlockTags.CROPS)
                || state.is(net.minecraft.tags.BlockTags.LOGS)
                || state.is(net.minecraft.tags.BlockTags.REPLACEABLE)
                || state.is(net.minecraft.tags.BlockTags.REPLACEABLE_BY_TREES)
                // Custom blocks from this mod
                || block == ModBlocks.WILD_HANGING_MOSS.get()
                || block == ModBlocks.CLOUDBERRY_VINES.get()
                || block == ModBlocks.CLOUDBERRY_VINES_PLANT.get()
                || block == ModBlocks.STAR_LILY_VINE.get()
                || block == ModBlocks.HANGING_STAR_LILY.get()
                || block == ModBlocks.HANGING_STAR_LILY_PLANT.get()
                || block == ModBlocks.WILD_MOSS_CARPET.get()
                || block == ModBlocks.STAR_LILY.get()
                || block == ModBlocks.SHORT_DAZE.get()
                || block == ModBlocks.TALL_DAZE.get()
                || block == ModBlocks.WHITE_CURRANT_BERRY_BUSH.get()
                || block == ModBlocks.PURPLE_SUGAR_CANE.get()
                || block == ModBlocks.ENOKI_MUSHROOM.get()
                || block == ModBlocks.ENOKI_MUSHROOM_WALL.get()
                || block == ModBlocks.ROOTSHROOM_LEAVES.get()
                || block == ModBlocks.ROOTSHROOM_FUNGUS.get();
    }

    private static boolean placeLedgeBlock(WorldGenLevel level, BlockPos blockPos, Segment seg, double localA, double localB,
                                                  int x, int y, int z, double halfLength, double effectiveHalfWidth) {
        for (RiftLedge lg : seg.ledges) {
            if (RiftLedge.isInsideLedge(lg, localA, localB, x, y, z, halfLength, effectiveHalfWidth, seg.roughnessSeed)) {
                boolean isTopSurface = !RiftLedge.isInsideLedge(lg, localA, localB, x, y + 1, z, halfLength, effectiveHalfWidth, seg.roughnessSeed);
                boolean isBottomSurface = !RiftLedge.isInsideLedge(lg, localA, localB, x, y - 1, z, halfLength, effectiveHalfWidth, seg.roughnessSeed);
                boolean isOuterEdge = RiftLedge.isOuterEdge(lg, localA, localB, halfLength, effectiveHalfWidth);
                double edgeDistNorm = RiftLedge.getEdgeDistanceNorm(lg, localA, localB, halfLength, effectiveHalfWidth);
                applyLedgeDecoration(level, blockPos, seg, x, y, z, lg.variant, isTopSurface, isBottomSurface, isOuterEdge, edgeDistNorm, lg.sCenter, halfLength, lg.sHalfLength, localA, null, localB, effectiveHalfWidth);
                return true;
            }
        }
        if (y <= -100) {
            for (RiftGiantLedge gl : seg.giantLedges) {
                if (RiftGiantLedge.isInsideGiantLedge(gl, localA, localB, x, y, z, halfLength, effectiveHalfWidth, seg.roughnessSeed)) {
                    if (gl.variant == RiftLedge.Variant.HOLLOW
                            && RiftGiantLedge.isInsideHollowBasin(gl, localA, localB, x, y, z, halfLength, effectiveHalfWidth)) {
                        if (RiftGiantLedge.isHollowFloor(gl, localA, localB, x, y, z, halfLength, effectiveHalfWidth)) {
                            double pathNoise = smoothNoise3D(x, y, z, seg.roughnessSeed ^ 0x4F0C45L, 0.22);
                            if (pathNoise < -0.25) {
                                level.setBlock(blockPos, Blocks.SAND.defaultBlockState(), 2);
                            } else if (pathNoise < 0.2) {
                                level.setBlock(blockPos, Blocks.MUD.defaultBlockState(), 2);
                            } else {
                                level.setBlock(blockPos, Blocks.DIRT.defaultBlockState(), 2);
                            }
                            BlockPos waterPos = blockPos.above();
                            if (RiftGiantLedge.isInsideHollowBasin(gl, localA, localB, x, y + 1, z, halfLength, effectiveHalfWidth)) {
                                level.setBlock(waterPos, Blocks.WATER.defaultBlockState(), 2);
                                RandomSource aquaRandom = RandomSource.create((long) x * 8831L ^ (long) y * 1307L ^ (long) z * 9191L ^ seg.roughnessSeed);
                                float roll = aquaRandom.nextFloat();
                                if (roll < 0.05F) {
                                    placeForestRock(level, waterPos, aquaRandom);
                                } else if (roll < 0.45F) {
                                    boolean isTwoWaterBlocksDeep = RiftGiantLedge.isInsideHollowBasin(gl, localA, localB, x, y + 2, z, halfLength, effectiveHalfWidth);
                                    if (isTwoWaterBlocksDeep && aquaRandom.nextFloat() < 0.35F) {
                                        level.setBlock(waterPos, Blocks.TALL_SEAGRASS.defaultBlockState().setValue(TallSeagrassBlock.HALF, DoubleBlockHalf.LOWER), 2);
                                        level.setBlock(waterPos.above(), Blocks.TALL_SEAGRASS.defaultBlockState().setValue(TallSeagrassBlock.HALF, DoubleBlockHalf.UPPER), 2);
                                    } else {
                                        level.setBlock(waterPos, Blocks.SEAGRASS.defaultBlockState(), 2);
                                    }
                                } else if (roll < 0.54F) {
                                    int pickles = 1 + aquaRandom.nextInt(4);
                                    level.setBlock(waterPos, Blocks.SEA_PICKLE.defaultBlockState().setValue(SeaPickleBlock.PICKLES, pickles).setValue(SeaPickleBlock.WATERLOGGED, true), 2);
                                } else if (roll < 0.62F) {
                                    boolean isTwoWaterBlocksDeep = RiftGiantLedge.isInsideHollowBasin(gl, localA, localB, x, y + 2, z, halfLength, effectiveHalfWidth);
                                    if (isTwoWaterBlocksDeep) {
                                        level.setBlock(waterPos, Blocks.KELP_PLANT.defaultBlockState(), 2);
                                        level.setBlock(waterPos.above(), Blocks.KELP.defaultBlockState().setValue(KelpBlock.AGE, aquaRandom.nextInt(20)), 2);
                                    } else {
                                        level.setBlock(waterPos, Blocks.KELP.defaultBlockState().setValue(KelpBlock.AGE, aquaRandom.nextInt(25)), 2);
                                    }
                                }
                            }
                        } else if (!level.getBlockState(blockPos).is(Blocks.TALL_SEAGRASS) && !level.getBlockState(blockPos).is(Blocks.KELP)) {
                            level.setBlock(blockPos, Blocks.WATER.defaultBlockState(), 2);
                        }
                        return true;
                    } else {
                        boolean isTopSurface = !RiftGiantLedge.isInsideGiantLedge(gl, localA, localB, x, y + 1, z, halfLength, effectiveHalfWidth, seg.roughnessSeed);
                        boolean isBottomSurface = !RiftGiantLedge.isInsideGiantLedge(gl, localA, localB, x, y - 1, z, halfLength, effectiveHalfWidth, seg.roughnessSeed);
                        boolean isOuterEdge = RiftGiantLedge.isOuterEdge(gl, localA, localB, halfLength, effectiveHalfWidth);
                        double edgeDistNorm = RiftGiantLedge.getEdgeDistanceNorm(gl, localA, localB, halfLength, effectiveHalfWidth);
                        applyLedgeDecoration(level, blockPos, seg, x, y, z, gl.variant, isTopSurface, isBottomSurface, isOuterEdge, edgeDistNorm, gl.sCenter, halfLength, gl.sHalfLength, localA, gl, localB, effectiveHalfWidth);
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private static boolean placeBridgeBlock(WorldGenLevel level, BlockPos blockPos, Segment seg, double localA, double localB,
                                                   int x, int y, int z, double halfLength, double effectiveHalfWidth) {
        for (RiftBridge br : seg.bridges) {
            if (RiftBridge.isInsideBridge(br, localA, localB, x, y, z, halfLength, effectiveHalfWidth, seg.roughnessSeed)) {
                if (br.variant == RiftLedge.Variant.HOLLOW
                        && RiftBridge.isInsideHollowBasin(br, localA, localB, x, y, z, halfLength, effectiveHalfWidth)) {
                    if (RiftBridge.isHollowPartitionWall(br, localA, localB, x, y, z, halfLength, effectiveHalfWidth)) {
                        BlockPos topPos = blockPos.above();
                        RandomSource wallRandom = RandomSource.create((long) x * 3129871L ^ (long) y * 116391L ^ (long) z * 91811L ^ seg.roughnessSeed);
                        if (level.getBlockState(topPos).isAir() && wallRandom.nextFloat() < 0.25F) {
                            level.setBlock(blockPos, Blocks.MUD.defaultBlockState(), 2);
                            int caneHeight = 1 + wallRandom.nextInt(3);
                            for (int h = 0; h < caneHeight; ++h) {
                                BlockPos canePos = topPos.above(h);
                                if (!level.getBlockState(canePos).isAir()) break;
                                boolean isTop = (h == caneHeight - 1);
                                BlockState caneState = ModBlocks.PURPLE_SUGAR_CANE.get().defaultBlockState().setValue(PurpleSugarCaneBlock.TOP, isTop);
                                level.setBlock(canePos, caneState, 2);
                            }
                        } else {
                            level.setBlock(blockPos, Blocks.CLAY.defaultBlockState(), 2);
                            if (level.getBlockState(topPos).isAir()) {
                                float fRoll = wallRandom.nextFloat();
                                if (fRoll < 0.35F) {
                                    level.setBlock(topPos, Blocks.SHORT_GRASS.defaultBlockState(), 2);
                                } else if (fRoll < 0.60F) {
                                    level.setBlock(topPos, ModBlocks.SHORT_DAZE.get().defaultBlockState(), 2);
                                } else if (fRoll < 0.75F) {
                                    level.setBlock(topPos, ModBlocks.STAR_LILY.get().defaultBlockState().setValue(StarLilyBlock.AMOUNT, 1 + wallRandom.nextInt(2)), 2);
                                }
                            }
                        }
                    } else if (RiftBridge.isHollowFloor(br, localA, localB, x, y, z, halfLength, effectiveHalfWidth)) {
                        double pathNoise = smoothNoise3D(x, y, z, seg.roughnessSeed ^ 0x4F0C45L, 0.22);
                        if (pathNoise < -0.25) {
                            level.setBlock(blockPos, Blocks.SAND.defaultBlockState(), 2);
                        } else if (pathNoise < 0.2) {
                            level.setBlock(blockPos, Blocks.MUD.defaultBlockState(), 2);
                        } else {
                            level.setBlock(blockPos, Blocks.DIRT.defaultBlockState(), 2);
                        }
                        BlockPos waterPos = blockPos.above();
                        if (RiftBridge.isInsideHollowBasin(br, localA, localB, x, y + 1, z, halfLength, effectiveHalfWidth)) {
                            level.setBlock(waterPos, Blocks.WATER.defaultBlockState(), 2);
                            RandomSource aquaRandom = RandomSource.create((long) x * 8831L ^ (long) y * 1307L ^ (long) z * 9191L ^ seg.roughnessSeed);
                            float roll = aquaRandom.nextFloat();
                            if (roll < 0.05F) {
                                placeForestRock(level, waterPos, aquaRandom);
                            } else if (roll < 0.45F) {
                                level.setBlock(waterPos, Blocks.SEAGRASS.defaultBlockState(), 2);
                            } else if (roll < 0.55F) {
                                int pickles = 1 + aquaRandom.nextInt(4);
                                level.setBlock(waterPos, Blocks.SEA_PICKLE.defaultBlockState().setValue(SeaPickleBlock.PICKLES, pickles).setValue(SeaPickleBlock.WATERLOGGED, true), 2);
                            } else if (roll < 0.65F) {
                                level.setBlock(waterPos, Blocks.KELP.defaultBlockState().setValue(KelpBlock.AGE, aquaRandom.nextInt(25)), 2);
                            }
                        }
                    } else {
                        if (!level.getBlockState(blockPos).is(Blocks.TALL_SEAGRASS) && !level.getBlockState(blockPos).is(Blocks.KELP)) {
                            level.setBlock(blockPos, Blocks.WATER.defaultBlockState(), 2);
                        }
                    }
                    return true;
                } else {
                    boolean isTopSurface = !RiftBridge.isInsideBridge(br, localA, localB, x, y + 1, z, halfLength, effectiveHalfWidth, seg.roughnessSeed);
                    boolean isBottomSurface = !RiftBridge.isInsideBridge(br, localA, localB, x, y - 1, z, halfLength, effectiveHalfWidth, seg.roughnessSeed);
                    applyBridgeDecoration(level, blockPos, seg, x, y, z, br.variant, isTopSurface, isBottomSurface, br, localA, localB, halfLength, effectiveHalfWidth);
                    return true;
                }
            }
        }
        return false;
    }
}
