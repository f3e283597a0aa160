package com.lansaza.alterna.worldgen;

import com.lansaza.alterna.block.ModBlocks;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public class GiantCrackParams {

    private boolean placeSegmentGobletTrees(WorldGenLevel level, Segment seg, ChunkPos chunkPos) {
        boolean any = false;
        for (GobletTree tree : seg.gobletTrees) {
            if (tree.mightAffect(chunkPos)) {
                tree.place(level, chunkPos);
                any = true;
            }
        }
        return any;
    }

    private boolean placeSegmentRootConnectors(WorldGenLevel level, Segment seg, ChunkPos chunkPos) {
        boolean any = false;
        for (RootConnector rc : seg.rootConnectors) {
            if (rc.mightAffect(chunkPos)) {
                rc.place(level, chunkPos);
                any = true;
            }
        }
        return any;
    }

    private void carveSegment(WorldGenLevel level, Segment seg, ChunkPos chunkPos) {
        int chunkMinX = chunkPos.getMinBlockX();
        int chunkMaxX = chunkPos.getMaxBlockX();
        int chunkMinZ = chunkPos.getMinBlockZ();
        int chunkMaxZ = chunkPos.getMaxBlockZ();

        double cosO = Math.cos(seg.orientationAngle);
        double sinO = Math.sin(seg.orientationAngle);

        for (int i = 0; i < seg.depth; i++) {
            LayerShape shape = layerShape(seg, i);
            int y = shape.y;
            if (y < level.getMinY() + 4 || y > level.getMaxY() - 4) {
                break;
            }

            double t = shape.t;
            double layerHalfLength = shape.halfLength;
            double layerHalfWidth = shape.halfWidth;
            double layerCenterX = shape.centerX;
            double layerCenterZ = shape.centerZ;

            // The bedrock blend ramps from 0 at y=-39 to 1 at y=-63 and widens the
            // reach of the carve around the layer.
            double bedrockBlend = seg.allowBelowBedrock ? clamp((-39.0 - y) / 24.0, 0.0, 1.0) : 0.0;
            boolean belowBedrock = seg.allowBelowBedrock && y <= -63;
            double outwardMargin = bedrockBlend * 94.0;

            // Smoothly widen the carve below y=-350, by up to 70 blocks.
            double outerExpCheck = 0.0;
            if (seg.allowBelowBedrock && y <= -350) {
                double expT = clamp((-350.0 - y) / 150.0, 0.0, 1.0);
                outerExpCheck = expT * expT * (3.0 - 2.0 * expT) * 70.0;
            }
            double effLayerHalfLength = layerHalfLength + outerExpCheck;
            double effLayerHalfWidth = layerHalfWidth + outerExpCheck;

            // Skip the layer entirely if its reach can't overlap this chunk.
            double maxHalfAxis = (Math.max(effLayerHalfLength, effLayerHalfWidth) * 1.5 + outwardMargin) * 1.4755;
            int cx = (int) Math.round(layerCenterX);
            int cz = (int) Math.round(layerCenterZ);
            if (cx + maxHalfAxis < chunkMinX - 1 || cx - maxHalfAxis > chunkMaxX + 1) continue;
            if (cz + maxHalfAxis < chunkMinZ - 1 || cz - maxHalfAxis > chunkMaxZ + 1) continue;

            carveLayer(level, seg, layerCenterX, y, layerCenterZ, layerHalfLength, layerHalfWidth, belowBedrock, bedrockBlend,
                    cosO, sinO, t, chunkMinX, chunkMaxX, chunkMinZ, chunkMaxZ);
        }
    }

    private void carveLayer(WorldGenLevel level, Segment seg, double centerX, int y, double centerZ,
                            double halfLength, double halfWidth, boolean belowBedrock, double bedrockBlend, double cosO, double sinO, double t,
                            int chunkMinX, int chunkMaxX, int chunkMinZ, int chunkMaxZ) {
        if (!seg.allowBelowBedrock && y <= -43) return;

        // Smoothly widen the carve below y=-350, by up to 70 blocks.
        double outerExpansion = 0.0;
        if (seg.allowBelowBedrock && y <= -350) {
            double expT = clamp((-350.0 - y) / 150.0, 0.0, 1.0);
            outerExpansion = expT * expT * (3.0 - 2.0 * expT) * 70.0;
        }

        // Below y=-420 the island region at the bottom widens smoothly.
        double islandExpW = 0.0;
        double islandExpL = 0.0;
        if (seg.allowBelowBedrock && y <= -420) {
            double islT = clamp((-420.0 - y) / 90.0, 0.0, 1.0);
            double smoothIsl = islT * islT * (3.0 - 2.0 * islT);
            islandExpW = smoothIsl * 22.0;
            islandExpL = smoothIsl * 40.0;
        }

        double outerHalfWidthBase = halfWidth + outerExpansion;
        double outerHalfLengthBase = halfLength + outerExpansion;
        double outwardMargin = bedrockBlend * 94.0;
        int reach = (int) Math.ceil((Math.max(outerHalfLengthBase, outerHalfWidthBase) * 1.5 + outwardMargin) * 1.4755) + 1;

        int minX = Math.max(chunkMinX, (int) Math.floor(centerX) - reach);
        int maxX = Math.min(chunkMaxX, (int) Math.ceil(centerX) + reach);
        int minZ = Math.max(chunkMinZ, (int) Math.floor(centerZ) - reach);
        int maxZ = Math.min(chunkMaxZ, (int) Math.ceil(centerZ) + reach);

        for (int x = minX; x <= maxX; x++) {
            double dx = x + 0.5 - centerX;
            for (int z = minZ; z <= maxZ; z++) {
                double dz = z + 0.5 - centerZ;
                double localA = dx * cosO + dz * sinO;
                double localB = -dx * sinO + dz * cosO;
                double localASq = localA * localA;
                double localBSq = localB * localB;
                double sNorm = clamp(localA / Math.max(1.0, halfLength), -1.0, 1.0);
                double widthMult = widthPulse(seg, sNorm, t);
                double effectiveHalfWidth = halfWidth * widthMult;
                double angularM = radiusMultiplier(seg, Math.atan2(localB, localA), t, sNorm);
                double coarse = smoothNoise3D(x, y, z, seg.roughnessSeed, 7.0);
                double fine = smoothNoise3D(x, y, z, seg.roughnessSeed ^ 0x2545f4914f6cdd1dL, 2.5);
                // Surface roughness fades out as the bedrock blend approaches 1.
                double roughness = (coarse * 0.10 + fine * 0.035) * (1.0 - bedrockBlend);
                double m = angularM * (1.0 + roughness);
                double mSq = m * m;

                double outerHalfWidth = effectiveHalfWidth + outerExpansion;
                double outerHalfLength = halfLength + outerExpansion;
                
                double islandHalfWidth = effectiveHalfWidth + islandExpW;
                double islandHalfLength = halfLength + islandExpL;

                double coreDistOuter = (localASq / (outerHalfLength * outerHalfLength)) + (localBSq / (outerHalfWidth * outerHalfWidth));
                double coreDistIsland = (localASq / (islandHalfLength * islandHalfLength)) + (localBSq / (islandHalfWidth * islandHalfWidth));
                BlockPos blockPos = new BlockPos(x, y, z);

                if (coreDistOuter <= mSq) {
                    // Inside the island region at the bottom of the crack
                    if (seg.allowBelowBedrock && y <= -420 && coreDistIsland <= mSq) {
                        // Normalized radial distance from the island center
                        double islandRadial = Math.sqrt(coreDistIsland) / Math.max(0.01, m);
                        
                        // Rolling hills and fine dunes on the island surface
                        double hillCoarse = smoothNoise3D(x, 0.0, z, seg.roughnessSeed ^ 0x151a0d1L, 28.0) * 10.0;
                        double duneFine = smoothNoise3D(x, 0.0, z, seg.roughnessSeed ^ 0x151a0d2L, 9.0) * 3.5;
                        
                        // Rock outcrops rising above the sand, kept out of ravines
                        double outcropNoise = smoothNoise3D(x, 0.0, z, seg.roughnessSeed ^ 0x7c120L, 14.0);
                        double outcropHeight = 0.0;
                        boolean isOutcrop = false;
                        boolean inRavine = isRavineHorizontalPath(x, z, seg.roughnessSeed);
                        if (!inRavine && outcropNoise > 0.28) {
                            double outInt = clamp((outcropNoise - 0.28) / 0.35, 0.0, 1.0);
                            outcropHeight = outInt * (3.5 + (smoothNoise3D(x, 0.0, z, seg.roughnessSeed ^ 0x7c121L, 5.0) + 1.0) * 2.5);
                            isOutcrop = true;
                        }

                        // Cliff sectors: steep drop toward the island edge
                        double cliffSectorNoise = smoothNoise3D(x, 0.0, z, seg.roughnessSeed ^ 0xc11ff01L, 38.0);
                        double cliffDrop = 0.0;
                        boolean isCliff = false;
                        if (cliffSectorNoise > 0.16) {
                            double cInt = clamp((cliffSectorNoise - 0.16) / 0.35, 0.0, 1.0);
                            cliffDrop = Math.pow(islandRadial, 5.0) * 100.0 * cInt;
                            if (islandRadial > 0.65 && cInt > 0.3) {
                                isCliff = true;
                            }
                        }

                        double islandDome = (islandRadial * islandRadial * 14.0) + cliffDrop;
                        double islandSurfaceY = -480.0 + hillCoarse + duneFine + outcropHeight - islandDome;
                        
                        // Underwater ravines are flooded
                        if (isInsideUnderwaterRavine(x, y, z, islandSurfaceY, seg.roughnessSeed)) {
                            level.setBlock(blockPos, Blocks.WATER.defaultBlockState(), 2);
                            continue;
                        }

                        // Rocky arches: -1 is the water-filled opening, 1 is the arch rock
                        int archState = checkRockyArch(x, y, z, islandSurfaceY, seg.roughnessSeed);
                        if (archState == -1) {
                            level.setBlock(blockPos, Blocks.WATER.defaultBlockState(), 2);
                            continue;
                        } else if (archState == 1) {
                            level.setBlock(blockPos, ModBlocks.TRENCH_STONE.get().defaultBlockState(), 2);
                            continue;
                        }

                        // Rock pillars
                        if (isInsideRockPillar(x, y, z, islandSurfaceY, seg.roughnessSeed)) {
                            level.setBlock(blockPos, ModBlocks.TRENCH_STONE.get().defaultBlockState(), 2);
                            continue;
                        }

                        if (y <= islandSurfaceY) {
                            // Sand is 2 or 3 layers thick depending on noise
                            double sandNoise = smoothNoise3D(x, 0.0, z, seg.roughnessSeed ^ 0x5a4d5L, 6.0);
                            int sandThickness = sandNoise > 0.1 ? 3 : 2;

                            // Outcrops and cliffs stay bare rock; elsewhere the top layers are sand
                            if (!isOutcrop && !isCliff && y >= islandSurfaceY - sandThickness + 0.001) {
                                level.setBlock(blockPos, ModBlocks.TRENCH_SAND.get().defaultBlockState(), 2);
                            } else {
                                level.setBlock(blockPos, pickWallRock(x, y, z, seg.roughnessSeed ^ 0xc0ffeeL), 2);
                            }

                            // On the surface layer of a grove, record at most one tree anchor per 28x28 cell
                            if (y == (int) Math.floor(islandSurfaceY)) {
                                double groveNoise = smoothNoise3D(x, 0.0, z, seg.roughnessSeed ^ 0xca90fe1L, 50.0);
                                if (groveNoise > 0.18 && !isOutcrop && !isCliff && islandRadial < 0.85) {
                                    int cCellX = (int) Math.floor((double) x / 28.0);
                                    int cCellZ = (int) Math.floor((double) z / 28.0);
                                    long treeHash = (cCellX * 987123654L) + (cCellZ * 741258963L) + (seg.roughnessSeed ^ 0xca7701L);
                                    int treeOffsetX = 4 + (int) (((hashNoise(cCellX, 0, cCellZ, treeHash) + 1.0) * 0.5) * 20.0);
                                    int treeOffsetZ = 4 + (int) (((hashNoise(cCellX, 1, cCellZ, treeHash) + 1.0) * 0.5) * 20.0);

                                    if (x == (cCellX * 28 + treeOffsetX) && z == (cCellZ * 28 + treeOffsetZ)) {
                                        BlockPos treeAnchor = new BlockPos(x, y + 1, z);
                                        seg.canopraAnchors.add(treeAnchor);
                                    }
                                }
                            }
                            continue;
                        }
                    }
                    if (y <= -340 || bottomFillBlock(seg, y) != null || !placeBridgeBlock(level, blockPos, seg, localA, localB, x, y, z, halfLength, effectiveHalfWidth) &&
                            !placeLedgeBlock(level, blockPos, seg, localA, localB, x, y, z, halfLength, effectiveHalfWidth)) {
                        // Deep bands get their bottom fill, the cave below y=-350 is flooded, anything else is carved to air.
                        BlockState bottomFill = seg.allowBelowBedrock ? bottomFillBlock(seg, y) : null;
                        if (bottomFill != null) {
                            level.setBlock(blockPos, bottomFill, 2);
                        } else if (y <= -350) {
                            level.setBlock(blockPos, Blocks.WATER.defaultBlockState(), 2);
                        } else {
                            BlockState existing = level.getBlockState(blockPos);
                            if (isCarveReplaceable(existing)) {
                                level.setBlock(blockPos, Blocks.AIR.defaultBlockState(), 2);
                                // Remove foliage left floating above the carved block
                                cleanUpFloatingFoliageAbove(level, blockPos);
                            }
                        }
                    }
                } else {
                    double marginSandstone = 20.0 / Math.max(1.0, outerHalfWidth);
                    double marginBedrock = 24.0 / Math.max(1.0, outerHalfWidth);
                    double mSandstoneSq = (m + marginSandstone) * (m + marginSandstone);
                    double mBedrockSq = (m + marginBedrock) * (m + marginBedrock);

                    if (!belowBedrock && coreDistOuter <= mSq * 1.5 && isWaterNearby(level, x, y, z)) {
                        double rimEdgeT = clamp((coreDistOuter - mSq) / (mSq * 0.5), 0.0, 1.0);
                        placeBoulderRim(level, x, y, z, seg.roughnessSeed, rimEdgeT);
                    } else if (!belowBedrock && coreDistOuter <= mSq * 1.5 && isLavaNearby(level, x, y, z)) {
                        double lavaEdgeT = clamp((coreDistOuter - mSq) / (mSq * 0.5), 0.0, 1.0);
                        placeLavaRim(level, x, y, z, seg.roughnessSeed, lavaEdgeT);
                    } else if (!belowBedrock && coreDistOuter <= mSq * 1.2) {
                        double edgeT = (coreDistOuter - mSq) / (mSq * (1.2 - 1.0));
                        double removeChance = (1.0 - edgeT) * 0.55 * (1.0 - bedrockBlend);
                        double roll = (smoothNoise3D(x, y, z, seg.crumbleSeed, 5.0) + 1.0) * 0.5;
                        if (roll < removeChance) {
                            BlockState existing = level.getBlockState(blockPos);
                            if (!existing.isAir()) {
                                level.setBlock(blockPos, Blocks.AIR.defaultBlockState(), 2);
                                // Remove foliage left floating above the carved block
                                cleanUpFloatingFoliageAbove(level, blockPos);
                            }
                        } else if (bedrockBlend > 0.0) {
                            double blendNoise = (smoothNoise3D(x, y, z, seg.roughnessSeed ^ 0x5a11d5701105eedL, 6.0) + 1.0) * 0.5;
                            if (blendNoise < bedrockBlend) {
                                level.setBlock(blockPos, pickWallRock(x, y, z, seg.roughnessSeed ^ 0xc0ffee77b0b0b0b0L), 2);
                            }
                        }
                    } else if (belowBedrock) {
                        if (coreDistOuter <= mSandstoneSq) {
                            double distFromInner = Math.max(0.0, Math.sqrt(coreDistOuter) - m);
                            double wallDistNorm = distFromInner / Math.max(0.001, marginSandstone);
                            
                            // Domain warping distorts the cave noise
                            double warpX = smoothNoise3D(x, y, z, seg.roughnessSeed ^ 0x91e2a3L, 24.0) * 14.0;
                            double warpY = smoothNoise3D(x, y, z, seg.roughnessSeed ^ 0x4b5c6dL, 24.0) * 14.0;
                            double warpZ = smoothNoise3D(x, y, z, seg.roughnessSeed ^ 0x7e8f9aL, 24.0) * 14.0;
                            
                            double qx = x + warpX;
                            double qy = y + warpY;
                            double qz = z + warpZ;
                            
                            // Spaghetti noise: narrow winding tunnels
                            double cNoise1 = smoothNoise3D(qx, qy, qz, seg.roughnessSeed ^ 0x5a9e1111L, 20.0);
                            double cNoise2 = smoothNoise3D(qx, qy, qz, seg.roughnessSeed ^ 0x5a9e2222L, 20.0);
                            double cDistSq = (cNoise1 * cNoise1) + (cNoise2 * cNoise2);

                            // Cheese noise: larger chambers
                            double cCheese1 = smoothNoise3D(qx, qy, qz, seg.roughnessSeed ^ 0x5a9e3333L, 30.0);
                            double cCheese2 = smoothNoise3D(qx, qy, qz, seg.roughnessSeed ^ 0x5a9e4444L, 30.0);
                            double cheeseDistSq = (cCheese1 * cCheese1) + (cCheese2 * cCheese2);

                            // Tunnel width wobbles with broad noise
                            double widthWobble = smoothNoise3D(x, y, z, seg.roughnessSeed ^ 0x5a9e5555L, 16.0) * 0.012;
                            double thresholdSq = 0.036 + widthWobble;
                            
                            boolean isWallCave = (cDistSq < thresholdSq || (cheeseDistSq < 0.024 && cDistSq < 0.08));

                            // Near the inner face, caves only open where the entrance noise allows
                            if (isWallCave && wallDistNorm < 0.25) {
                                double entranceNoise = smoothNoise3D(x, y, z, seg.roughnessSeed ^ 0xee77aa11L, 36.0);
                                if (entranceNoise < 0.42) {
                                    isWallCave = false;
                                }
                            }
                            if (wallDistNorm > 0.78) {
                                isWallCave = false;
                            } else if (wallDistNorm > 0.62) {
                                // Caves fade out toward the outer edge of the wall
                                double fade = (0.78 - wallDistNorm) / 0.16;
                                double roll = (smoothNoise3D(x, y, z, seg.roughnessSeed ^ 0x5a9e6666L, 4.0) + 1.0) * 0.5;
                                if (roll > fade) {
                                    isWallCave = false;
                                }
                            }
                            
                            if (seg.allowBelowBedrock && bottomFillBlock(seg, y) != null) {
                                isWallCave = false;
                            }

                            if (isWallCave) {
                                if (y <= -350) {
                                    level.setBlock(blockPos, Blocks.WATER.defaultBlockState(), 2);
                                } else {
                                    BlockState existing = level.getBlockState(blockPos);
                                    if (isCarveReplaceable(existing)) {
                                        level.setBlock(blockPos, Blocks.AIR.defaultBlockState(), 2);
                                        // Remove foliage left floating above the carved block
                                        cleanUpFloatingFoliageAbove(level, blockPos);
                                    }
                                }
                            } else {
                                level.setBlock(blockPos, pickWallRock(x, y, z, seg.roughnessSeed ^ 0xc0ffee77b0b0b0b0L), 2);
                            }
                        } else if (coreDistOuter <= mBedrockSq) {
                            level.setBlock(blockPos, Blocks.BEDROCK.defaultBlockState(), 2);
                        }
                    }
                }
            }
        }
    }

    private static final class LayerShape {
        final int y;
        final double t;
        final double centerX;
        final double centerZ;
        final double halfLength;
        final double halfWidth;

        LayerShape(int y, double t, double centerX, double centerZ, double halfLength, double halfWidth) {
            this.y = y;
            this.t = t;
            this.centerX = centerX;
            this.centerZ = centerZ;
            this.halfLength = halfLength;
            this.halfWidth = halfWidth;
        }
    }

}
