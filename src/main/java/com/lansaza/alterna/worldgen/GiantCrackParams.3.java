package com.lansaza.alterna.worldgen;

import com.lansaza.alterna.block.ModBlocks;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.VineBlock;
import net.minecraft.world.level.block.state.BlockState;

public class GiantCrackParams {

    private final Segment main;
    private final Segment[] branches;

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

    boolean placeGobletTrees(WorldGenLevel level, ChunkPos chunkPos) {
        boolean any = placeSegmentGobletTrees(level, main, chunkPos);
        any |= placeSegmentRootConnectors(level, main, chunkPos);
        placeVines(level, main, chunkPos);
        placeLedgeHouseStructures(level, main, chunkPos);
        placeKapokTrees(level, main, chunkPos);
        placeCanopraTrees(level, main, chunkPos);
        for (Segment branch : branches) {
            any |= placeSegmentGobletTrees(level, branch, chunkPos);
            any |= placeSegmentRootConnectors(level, branch, chunkPos);
            placeVines(level, branch, chunkPos);
            placeLedgeHouseStructures(level, branch, chunkPos);
            placeKapokTrees(level, branch, chunkPos);
            placeCanopraTrees(level, branch, chunkPos);
        }
        return any;
    }

    private static void placeKapokTrees(WorldGenLevel level, Segment seg, ChunkPos chunkPos) {
        int chunkMinX = chunkPos.getMinBlockX();
        int chunkMaxX = chunkPos.getMaxBlockX();
        int chunkMinZ = chunkPos.getMinBlockZ();
        int chunkMaxZ = chunkPos.getMaxBlockZ();
        for (BlockPos anchor : seg.kapokAnchors) {
            if (anchor.getX() < chunkMinX || anchor.getX() > chunkMaxX ||
                anchor.getZ() < chunkMinZ || anchor.getZ() > chunkMaxZ) {
                continue;
            }
            if (!level.getBlockState(anchor).isAir()) continue;
            RandomSource random = RandomSource.create(((long) anchor.getX() * 3129871L)
                    ^ ((long) anchor.getY() * 116391L)
                    ^ ((long) anchor.getZ() * 91811L)
                    ^ seg.roughnessSeed);
            int height = 7 + random.nextInt(5);
            KapokTreeFeature.generateKapokTreeDirect(level, anchor, random, height);
        }
    }

    private static boolean isSuitableIslandTreeSpot(int x, int z, Segment seg, double coreDistIsland,
                                                    double islandRadial, double cosO, double sinO) {
        if (islandRadial > 0.65) return false;
        if (isRavineHorizontalPath(x, z, seg.roughnessSeed)) return false;
        double cliffSectorNoise = smoothNoise3D(x, 0, z, seg.roughnessSeed ^ 0xC11FF01L, 38.0);
        if (cliffSectorNoise > 0.16) {
            double cInt = clamp((cliffSectorNoise - 0.16) / 0.35, 0.0, 1.0);
            double cliffDrop = Math.pow(islandRadial, 5.0) * 100.0 * cInt;
            if (cliffDrop > 3.0) return false;
        }
        double outcropNoise = smoothNoise3D(x, 0, z, seg.roughnessSeed ^ 0x7C120L, 14.0);
        if (outcropNoise > 0.35) return false;
        if (isInsideRockPillar(x, -475, z, -480.0, seg.roughnessSeed)) return false;
        return true;
    }

    private static void placeCanopraTrees(WorldGenLevel level, Segment seg, ChunkPos chunkPos) {

        if (!seg.allowBelowBedrock) return;
        int chunkMinX = chunkPos.getMinBlockX();
        int chunkMaxX = chunkPos.getMaxBlockX();
        int chunkMinZ = chunkPos.getMinBlockZ();
        int chunkMaxZ = chunkPos.getMaxBlockZ();
        double cosO = Math.cos(-seg.orientationAngle);
        double sinO = Math.sin(-seg.orientationAngle);
        int gridSpacing = 20;
        int minCellX = Math.floorDiv(chunkMinX - 24, gridSpacing);
        int maxCellX = Math.floorDiv(chunkMaxX + 24, gridSpacing);
        int minCellZ = Math.floorDiv(chunkMinZ - 24, gridSpacing);
        int maxCellZ = Math.floorDiv(chunkMaxZ + 24, gridSpacing);
        for (int cx = minCellX; cx <= maxCellX; cx++) {
            for (int cz = minCellZ; cz <= maxCellZ; cz++) {
                long treeHash = ((long) cx * 987123654L
                               + (long) cz * 741258963L
                               + (seg.roughnessSeed ^ 0xCA7701L));
                int treeOffsetX = 2 + (int) ((hashNoise(cx, 0, cz, treeHash) + 1.0) * 0.5 * (gridSpacing - 4));
                int treeOffsetZ = 2 + (int) ((hashNoise(cx, 1, cz, treeHash) + 1.0) * 0.5 * (gridSpacing - 4));
                int targetX = cx * gridSpacing + treeOffsetX;
                int targetZ = cz * gridSpacing + treeOffsetZ;
                if (targetX + 22 < chunkMinX || targetX - 22 > chunkMaxX ||
                    targetZ + 22 < chunkMinZ || targetZ - 22 > chunkMaxZ) {
                    continue;
                }
                double dx = targetX - seg.origin.getX();
                double dz = targetZ - seg.origin.getZ();
                double localA = dx * cosO - dz * sinO;
                double localB = dx * sinO + dz * cosO;
                double islandExpW = 35.0;
                double islandExpL = 40.0;
                double islandHalfWidth  = seg.halfWidth  + islandExpW;
                double islandHalfLength = seg.halfLength + islandExpL;
                double coreDistIsland = (localA * localA) / (islandHalfLength * islandHalfLength)
                                      + (localB * localB) / (islandHalfWidth * islandHalfWidth);
                double islandRadial = Math.sqrt(coreDistIsland);
                if (!isSuitableIslandTreeSpot(targetX, targetZ, seg, coreDistIsland, islandRadial, cosO, sinO)) {
                    continue;
                }
                double groveNoise = smoothNoise3D(targetX, 0, targetZ, seg.roughnessSeed ^ 0xCA90FE1L, 34.0);
                if (groveNoise < -0.25) continue;
                double hillCoarse = smoothNoise3D(targetX, 0, targetZ, seg.roughnessSeed ^ 0x151A0D1L, 28.0) * 10.0;
                double duneFine   = smoothNoise3D(targetX, 0, targetZ, seg.roughnessSeed ^ 0x151A0D2L,  9.0) * 3.5;
                double cliffSectorNoise = smoothNoise3D(targetX, 0, targetZ, seg.roughnessSeed ^ 0xC11FF01L, 38.0);
                double cliffDrop = 0.0;
                if (cliffSectorNoise > 0.16) {
                    double cInt = clamp((cliffSectorNoise - 0.16) / 0.35, 0.0, 1.0);
                    cliffDrop = Math.pow(islandRadial, 5.0) * 100.0 * cInt;
                }
                double islandDome = islandRadial * islandRadial * 14.0 + cliffDrop;
                double surfaceFloatY = -480.0 + hillCoarse + duneFine - islandDome;
                int surfaceY = (int) Math.floor(surfaceFloatY);
                if (surfaceY < -500 || surfaceY > -460) continue;
                BlockPos surfacePos = new BlockPos(targetX, surfaceY + 1, targetZ);
                RandomSource random = RandomSource.create(treeHash);
                CanopraTreeFeature.placeDirect(level, random, surfacePos, true);
            }
        }
    }

    boolean placeGiantVines(WorldGenLevel level, ChunkPos chunkPos) {
        boolean any = placeSegmentGiantVines(level, main, chunkPos);
        for (Segment branch : branches) {
            any |= placeSegmentGiantVines(level, branch, chunkPos);
        }
        return any;
    }

    private static boolean placeSegmentGiantVines(WorldGenLevel level, Segment seg, ChunkPos chunkPos) {
        boolean placedAny = false;
        for (GiantVine vine : seg.giantVines) {
            if (vine.mightAffect(chunkPos)) {
                vine.place(level, chunkPos);
                placedAny = true;
            }
        }
        return placedAny;
    }

    private static GiantVine[] buildGiantVines(RandomSource random, Segment seg) {
        int count = 5 + random.nextInt(6);
        GiantVine[] vines = new GiantVine[count];
        int startY = 60;
        int segBottomY = seg.origin.getY() - (seg.depth - 1);
        int targetY = Math.max(-360, segBottomY);
        double cosO = Math.cos(seg.orientationAngle);
        double sinO = Math.sin(seg.orientationAngle);
        for (int i = 0; i < count; i++) {
            int side = random.nextBoolean() ? 1 : -1;
            double sNorm = (random.nextDouble() - 0.5) * 1.6;
            double radius = 1.4 + random.nextDouble() * 0.8;
            long vineSeed = random.nextLong();
            List<List<GiantVine.VineNode>> polylines = new ArrayList<>();
            List<GiantVine.VineNode> mainPath = new ArrayList<>();
            double currentSNorm = sNorm;
            for (int currentY = startY; currentY >= targetY; currentY -= 3 + random.nextInt(3)) {
                currentSNorm += (random.nextDouble() - 0.5) * 0.012;
                currentSNorm = clamp(currentSNorm, -0.85, 0.85);
                double[] wallXZ = solveWallPointForVine(seg, currentY, currentSNorm, side);
                double nodeX = wallXZ[0];
                double nodeZ = wallXZ[1];
                double absB = wallXZ[2];
                RiftLedge ledge = findNearbyLedge(seg.ledges, side, currentSNorm, currentY);
                if (ledge != null) {
                    double localA = currentSNorm * seg.halfLength;
                    double ds = Math.abs(localA - ledge.sCenter * seg.halfLength);
                    if (ds <= ledge.sHalfLength) {
                        double lengthProfile = 1.0 - (ds / ledge.sHalfLength) * (ds / ledge.sHalfLength);
                        double ledgeReach = ledge.reachWidth * Math.sqrt(Math.max(0.0, lengthProfile));
                        nodeX += side * sinO * (ledgeReach * 0.65);
                        nodeZ += -side * cosO * (ledgeReach * 0.65);
                    }
                }
                mainPath.add(new GiantVine.VineNode(nodeX, currentY, nodeZ, ledge != null));
                if (random.nextFloat() < 0.10F && currentY > targetY + 30) {
                    List<GiantVine.VineNode> branchPath = buildVineBranch(
                            random, seg, side, currentSNorm, currentY, targetY, nodeX, nodeZ, cosO, sinO
                    );
                    if (!branchPath.isEmpty()) {
                        polylines.add(branchPath);
                    }
                }
            }
            polylines.add(mainPath);
            vines[i] = new GiantVine(polylines, radius, vineSeed);
        }
        return vines;
    }

    private static RiftLedge findNearbyLedge(RiftLedge[] ledges, int side, double sNorm, int y) {
        if (ledges == null) return null;
        for (RiftLedge lg : ledges) {
            if (lg.side != side) continue;
            if (Math.abs(lg.yCenter - y) > 3) continue;
            double ds = Math.abs(sNorm - lg.sCenter);
            if (ds <= 0.25) {
                return lg;
            }
        }
        return null;
    }

    private static List<GiantVine.VineNode> buildVineBranch(RandomSource random, Segment seg,
                                                            int side, double startSNorm, int startY,
                                                            int minTargetY, double startX, double startZ,
                                                            double cosO, double sinO) {
        List<GiantVine.VineNode> branch = new ArrayList<>();
        branch.add(new GiantVine.VineNode(startX, startY, startZ, true));
        int branchLength = 20 + random.nextInt(30);
        int endY = Math.max(minTargetY, startY - branchLength);
        double branchSNorm = startSNorm;
        double sNormDir = (random.nextBoolean() ? 1 : -1) * (0.008 + random.nextDouble() * 0.010);
        for (int y = startY - 3; y >= endY; y -= 3 + random.nextInt(3)) {
            branchSNorm = clamp(branchSNorm + sNormDir + (random.nextDouble() - 0.5) * 0.010, -0.85, 0.85);
            double[] wallXZ = solveWallPointForVine(seg, y, branchSNorm, side);
            branch.add(new GiantVine.VineNode(wallXZ[0], y, wallXZ[1], false));
        }
        return branch;
    }

    private static void placeVines(WorldGenLevel level, Segment seg, ChunkPos chunkPos) {
        int chunkMinX = chunkPos.getMinBlockX();
        int chunkMaxX = chunkPos.getMaxBlockX();
        int chunkMinZ = chunkPos.getMinBlockZ();
        int chunkMaxZ = chunkPos.getMaxBlockZ();
        double cosO = Math.cos(seg.orientationAngle);
        double sinO = Math.sin(seg.orientationAngle);
        for (int i = 0; i < seg.depth; i++) {
            LayerShape shape = layerShape(seg, i);
            int y = shape.y;

            if (y <= -340) break;
            if (y < level.getMinY() + 4 || y > level.getMaxY() - 4) continue;
            double halfLength = shape.halfLength;
            double centerX = shape.centerX;
            double centerZ = shape.centerZ;
            int reach = (int) Math.ceil(Math.max(halfLength, shape.halfWidth) * 1.5 * 1.4755) + 1;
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
                    double sNorm = clamp(localA / Math.max(1.0, halfLength), -1.0, 1.0);
                    double effectiveHalfWidth = shape.halfWidth * widthPulse(seg, sNorm, shape.t);
                    tryPlaceVineAt(level, seg, localA, localB, x, y, z, halfLength, effectiveHalfWidth);
                }
            }
        }
    }

    private static void tryPlaceVineAt(WorldGenLevel level, Segment seg, double localA, double localB,
                                       int x, int y, int z, double halfLength, double effectiveHalfWidth) {
        boolean isOuterEdge = false;
        for (RiftLedge lg : seg.ledges) {
            if (RiftLedge.isInsideLedge(lg, localA, localB, x, y, z, halfLength, effectiveHalfWidth, seg.roughnessSeed) &&
                RiftLedge.isOuterEdge(lg, localA, localB, halfLength, effectiveHalfWidth)) {
                isOuterEdge = true;
                break;
            }
        }
        if (!isOuterEdge && y <= -100) {
            for (RiftGiantLedge gl : seg.giantLedges) {
                if (RiftGiantLedge.isInsideGiantLedge(gl, localA, localB, x, y, z, halfLength, effectiveHalfWidth, seg.roughnessSeed) &&
                    RiftGiantLedge.isOuterEdge(gl, localA, localB, halfLength, effectiveHalfWidth)) {
                    isOuterEdge = true;
                    break;
                }
            }
        }
        if (!isOuterEdge) return;
        long seedHash = ((long) x * 3129871L) ^ ((long) y * 116391L) ^ ((long) z * 91811L) ^ seg.roughnessSeed;
        RandomSource random = RandomSource.create(seedHash ^ 0xF00DCAFEL);
        if (random.nextFloat() >= 0.35F) return;
        BlockPos blockPos = new BlockPos(x, y, z);
        Direction canyonDir = null;
        for (Direction dir : Direction.Plane.HORIZONTAL) {
            if (level.getBlockState(blockPos.relative(dir)).isAir()) {
                canyonDir = dir;
                break;
            }
        }
        if (canyonDir == null) return;
        BlockPos startPos = blockPos.relative(canyonDir);
        BlockState startState = level.getBlockState(startPos);
        if (!startState.isAir() && !isCarveReplaceable(startState)) return;
        Direction attachedWallDir = null;
        if (isSturdySolidRock(level.getBlockState(blockPos), level, blockPos, canyonDir)) {
            attachedWallDir = canyonDir.getOpposite();
        } else {
            for (Direction dir : Direction.Plane.HORIZONTAL) {
                BlockPos checkWallPos = startPos.relative(dir);
                if (isSturdySolidRock(level.getBlockState(checkWallPos), level, checkWallPos, dir.getOpposite())) {
                    attachedWallDir = dir;
                    break;
                }
            }
        }
        if (attachedWallDir == null) return;
        BlockPos topWallPos = startPos.relative(attachedWallDir);
        if (!isSturdySolidRock(level.getBlockState(topWallPos), level, topWallPos, attachedWallDir.getOpposite())) return;
        for (int c = 1; c <= 3; c++) {
            BlockState checkState = level.getBlockState(startPos.below(c));
            if (!checkState.isAir() && !isCarveReplaceable(checkState)) return;
        }
        int vineLen = 3 + random.nextInt(6);
        for (int i = 0; i < vineLen; i++) {
            BlockPos vPos = startPos.below(i);
            BlockState targetState = level.getBlockState(vPos);
            if (!targetState.isAir() && !isCarveReplaceable(targetState)) break;
            BlockPos sideWallPos = vPos.relative(attachedWallDir);
            boolean sideIsSolid = isSturdySolidRock(level.getBlockState(sideWallPos), level, sideWallPos, attachedWallDir.getOpposite());
            boolean supportedFromAbove = i > 0 && level.getBlockState(vPos.above()).is(ModBlocks.STAR_LILY_VINE.get());
            if (!sideIsSolid && !supportedFromAbove) {
                break;
            }
            BlockState vineState = ModBlocks.STAR_LILY_VINE.get().defaultBlockState()
                    .setValue(VineBlock.getPropertyForFace(attachedWallDir), true);
            if (i == 0 && isSturdySolidRock(level.getBlockState(startPos.above()), level, startPos.above(), Direction.DOWN)) {
                vineState = vineState.setValue(VineBlock.UP, true);
            }
            level.setBlock(vPos, vineState, 2);
        }
    }
}
