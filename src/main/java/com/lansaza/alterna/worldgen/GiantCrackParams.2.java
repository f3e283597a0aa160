package com.lansaza.alterna.worldgen;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.state.BlockState;

public class GiantCrackParams {

    private final Segment main;
    private final Segment[] branches;
    private final int minChunkX;
    private final int maxChunkX;
    private final int minChunkZ;
    private final int maxChunkZ;

    /** Cross-section shape of the rift at one layer. */
    private static final class LayerShape {
        final int y;
        final double t;
        final double centerX, centerZ;
        final double halfLength, halfWidth;

        LayerShape(int y, double t, double centerX, double centerZ, double halfLength, double halfWidth) {
            this.y = y;
            this.t = t;
            this.centerX = centerX;
            this.centerZ = centerZ;
            this.halfLength = halfLength;
            this.halfWidth = halfWidth;
        }
    }

    private static GobletTree[] buildGobletTrees(RandomSource random, Segment seg) {
        int count = 30 + random.nextInt(31); // 30–60
        int lowestAnchorY = Math.max(-150, seg.origin.getY() - (seg.depth - 1));
        int highestAnchorY = Math.min(-60, seg.origin.getY() - 1);
        if (lowestAnchorY > highestAnchorY) return new GobletTree[0];
        double cosO = Math.cos(seg.orientationAngle);
        double sinO = Math.sin(seg.orientationAngle);
        GobletTree[] trees = new GobletTree[count];
        int placed = 0;
        for (int i = 0; i < count; i++) {
            int anchorY = lowestAnchorY + random.nextInt(highestAnchorY - lowestAnchorY + 1);
            int layer = seg.origin.getY() - anchorY;
            double sNorm = (random.nextDouble() - 0.5) * 2.0 * 0.75;
            int side = random.nextBoolean() ? 1 : -1;
            double leanPhase = random.nextDouble() * Math.PI * 2.0;
            // Wall point: iterate toward the rim at this sNorm/side.
            LayerShape ls = layerShape(seg, layer);
            double localA = sNorm * ls.halfLength;
            double effectiveHalfWidth = ls.halfWidth * widthPulse(seg, sNorm, ls.t);
            double absB = effectiveHalfWidth * Math.sqrt(Math.max(0.04, 1.0 - sNorm * sNorm));
            for (int it = 0; it < 12; it++) {
                double m = radiusMultiplier(seg, Math.atan2(side * absB, localA), ls.t, sNorm);
                double target = effectiveHalfWidth * Math.sqrt(Math.max(0.04, m * m - sNorm * sNorm));
                absB += (target - absB) * 0.6;
            }
            double localB = side * absB;
            // Embed the trunk into the wall, at least 8 blocks deep.
            double solidB = effectiveHalfWidth * 1.3 + 8.0;
            double embed = Math.max(8.0, solidB - absB);
            double wallX = ls.centerX + localA * cosO - localB * sinO;
            double wallZ = ls.centerZ + localA * sinO + localB * cosO;
            double dirX = side * sinO, dirZ = -side * cosO;
            // Near a rootshroom-forest giant ledge, most goblet trees are skipped.
            boolean nearRootshroomForest = false;
            if (seg.giantLedges != null) {
                for (RiftGiantLedge gl : seg.giantLedges) {
                    if (gl.variant == RiftLedge.Variant.ROOTSHROOM_FOREST) {
                        double dsNorm = Math.abs(sNorm - gl.sCenter);
                        double halfLenNorm = gl.sHalfLength / Math.max(1.0, seg.halfLength);
                        if (dsNorm <= halfLenNorm + 0.15 && Math.abs(anchorY - gl.yTop) <= 45) {
                            nearRootshroomForest = true;
                            break;
                        }
                    }
                }
            }
            if (nearRootshroomForest && random.nextFloat() < 0.75f) continue;
            GobletTree base = GobletTree.create(random, wallX, anchorY, wallZ, dirX, dirZ, embed, side, sNorm,
                    nearRootshroomForest);
            double riftWidth = 2.0 * absB;
            GobletTree chosen = null;
            if (!fitsRift(base, riftWidth) || !clearsAll(base, trees, placed)) {
                // Straight doesn't clear the rim or a neighbor — escalate per-trunk rooted lean.
                search:
                for (double magnitude : GobletTree.LEAN_MAGNITUDES) {
                    for (int d = 0; d < 8; d++) {
                        double azimuth = leanPhase + d * Math.PI * 2.0 / 8.0;
                        GobletTree leaned = base.withLean(magnitude * Math.cos(azimuth), magnitude * Math.sin(azimuth));
                        if (fitsRift(leaned, riftWidth) && clearsAll(leaned, trees, placed)) {
                            chosen = leaned;
                            break search;
                        }
                    }
                }
            } else {
                chosen = base;
            }
            // Still colliding after max lean ⇒ drop this trunk rather than carve overlapping wood.
            if (chosen != null) trees[placed++] = chosen;
        }
        if (placed == count) return trees;
        GobletTree[] trimmed = new GobletTree[placed];
        System.arraycopy(trees, 0, trimmed, 0, placed);
        return trimmed;
    }

    /** True if the crown reaches far enough inward and the tree's inward extent fits within the rift's width. */
    private static boolean fitsRift(GobletTree tree, double riftWidth) {
        return tree.crownInward() >= 4.0 && tree.inwardExtent() + 4.0 <= riftWidth;
    }

    /** True if the candidate conflicts with none of the already-accepted goblet trees. */
    private static boolean clearsAll(GobletTree candidate, GobletTree[] accepted, int acceptedCount) {
        for (int i = 0; i < acceptedCount; i++) {
            if (candidate.conflictsWith(accepted[i])) return false;
        }
        return true;
    }

    private static RootConnector[] buildRootConnectors(RandomSource random, Segment seg) {
        GobletTree[] trees = seg.gobletTrees;
        if (trees.length < 2) return new RootConnector[0];
        // Chain same-side trees in ascending sNorm so connectors only span adjacent neighbors.
        List<GobletTree> plus = new ArrayList<>();
        List<GobletTree> minus = new ArrayList<>();
        for (GobletTree t : trees) (t.side() > 0 ? plus : minus).add(t);
        plus.sort(Comparator.comparingDouble(GobletTree::sNorm));
        minus.sort(Comparator.comparingDouble(GobletTree::sNorm));
        List<RootConnector> connectors = new ArrayList<>();
        linkChain(random, seg, plus, connectors);
        linkChain(random, seg, minus, connectors);
        return connectors.toArray(new RootConnector[0]);
    }

    private static void linkChain(RandomSource random, Segment seg, List<GobletTree> chain,
            List<RootConnector> out) {
        for (int i = 0; i + 1 < chain.size(); i++) {
            GobletTree a = chain.get(i);
            GobletTree b = chain.get(i + 1);
            // Skip physically distant pairs.
            if (Math.abs(b.sNorm() - a.sNorm()) > 0.35) continue;
            if (Math.abs(b.wallY() - a.wallY()) > 40) continue;
            out.add(buildRootConnector(random, seg, a, b));
        }
    }

    private static RootConnector buildRootConnector(RandomSource random, Segment seg,
            GobletTree a, GobletTree b) {
        double sA = a.sNorm(), sB = b.sNorm();
        int yA = a.wallY(), yB = b.wallY();
        int side = a.side();
        // Sample the rim between anchors so the connector hugs the cavity wall; density scales with span.
        int steps = Math.max(2, (int) Math.ceil(Math.abs(sB - sA) / 0.03));
        double[][] points = new double[steps + 1][3];
        long sagSeed = random.nextLong();
        for (int i = 0; i <= steps; i++) {
            double f = (double) i / steps;
            double sNorm = sA + (sB - sA) * f;
            int y = (int) Math.round(yA + (yB - yA) * f);
            double[] xz = solveWallPoint(seg, y, sNorm, side);
            // Parabolic dip between the anchors.
            double sag = 6.0 * f * (1.0 - f);
            // Weak jitter so adjacent connectors don't run identically.
            double wobbleX = smoothNoise3D(xz[0], y, xz[1], sagSeed, 5.0) * 0.6;
            double wobbleZ = smoothNoise3D(xz[0], y, xz[1], sagSeed ^ 0x9E3779B9L, 5.0) * 0.6;
            points[i][0] = xz[0] + wobbleX;
            points[i][1] = y - sag;
            points[i][2] = xz[1] + wobbleZ;
        }
        double radius = 1.4 + (random.nextDouble() - 0.5) * 0.6;
        return new RootConnector(points, Math.max(0.6, radius));
    }

    /** Rim point {@code [x, z]} at the given height and along-axis position. */
    private static double[] solveWallPoint(Segment seg, int y, double sNorm, int side) {
        int layer = clampInt(seg.origin.getY() - y, 0, seg.depth - 1);
        LayerShape ls = layerShape(seg, layer);
        double localA = sNorm * ls.halfLength;
        double effectiveHalfWidth = ls.halfWidth * widthPulse(seg, sNorm, ls.t);
        double absB = effectiveHalfWidth * Math.sqrt(Math.max(0.04, 1.0 - sNorm * sNorm));
        for (int it = 0; it < 12; it++) {
            double m = radiusMultiplier(seg, Math.atan2(side * absB, localA), ls.t, sNorm);
            double target = effectiveHalfWidth * Math.sqrt(Math.max(0.04, m * m - sNorm * sNorm));
            absB += (target - absB) * 0.6;
        }
        double localB = side * absB;
        double cosO = Math.cos(seg.orientationAngle);
        double sinO = Math.sin(seg.orientationAngle);
        double x = ls.centerX + localA * cosO - localB * sinO;
        double z = ls.centerZ + localA * sinO + localB * cosO;
        return new double[]{x, z};
    }

    /**
     * Like {@link #solveWallPoint}, but pushes the rim outward by the average wall roughness.
     * Returns {@code [x, z, absB]} where absB is the adjusted half-width at this point.
     */
    private static double[] solveWallPointForVine(Segment seg, int y, double sNorm, int side) {
        int layer = clampInt(seg.origin.getY() - y, 0, seg.depth - 1);
        LayerShape ls = layerShape(seg, layer);
        double localA = sNorm * ls.halfLength;
        double effectiveHalfWidth = ls.halfWidth * widthPulse(seg, sNorm, ls.t);
        double absB = effectiveHalfWidth * Math.sqrt(Math.max(0.04, 1.0 - sNorm * sNorm));
        for (int it = 0; it < 12; it++) {
            double m = radiusMultiplier(seg, Math.atan2(side * absB, localA), ls.t, sNorm);
            double target = effectiveHalfWidth * Math.sqrt(Math.max(0.04, m * m - sNorm * sNorm));
            absB += (target - absB) * 0.6;
        }
        // Roughness fades out toward the bedrock band; crumble offset applies only above it.
        double bedrockBlend = y <= -63 ? 1.0 : clamp((y - -63) / 10.0, 0.0, 1.0);
        double avgRoughness = 0.07250000000000001 * (1.0 - bedrockBlend);
        double crumbleOffset = y > -63 ? 0.045 : 0.0;
        absB *= 1.0 + avgRoughness + crumbleOffset;
        double localB = side * absB;
        double cosO = Math.cos(seg.orientationAngle);
        double sinO = Math.sin(seg.orientationAngle);
        double x = ls.centerX + localA * cosO - localB * sinO;
        double z = ls.centerZ + localA * sinO + localB * cosO;
        return new double[]{x, z, absB};
    }

    private static int clampInt(int v, int min, int max) {
        return v < min ? min : Math.min(v, max);
    }

    private static long mixCellSeed(long seed, int cellX, int cellZ) {
        long h = seed;
        h = h * 341873128712L + cellX;
        h = h * 132897987541L + cellZ;
        h ^= (h >>> 33);
        h *= -49_064_778_989_728_563L;
        h ^= (h >>> 33);
        h *= -4_265_267_296_055_464_877L;
        h ^= (h >>> 33);
        return h;
    }

    private static long mixLayerSeed(BlockPos origin, int layer) {
        return origin.asLong() * 31L + layer;
    }

    /** Chunk-interception check — true if this parameter set's XZ extents reach the chunk. */
    boolean mightAffect(ChunkPos chunkPos) {
        return chunkPos.x() >= minChunkX && chunkPos.x() <= maxChunkX
                && chunkPos.z() >= minChunkZ && chunkPos.z() <= maxChunkZ;
    }

    /** Carve this parameter set's main and every branch into the chunk being generated. */
    void carveChunk(WorldGenLevel level, ChunkPos chunkPos) {
        if (main.mightAffect(chunkPos)) carveSegment(level, main, chunkPos);
        for (Segment branch : branches) {
            if (branch.mightAffect(chunkPos)) carveSegment(level, branch, chunkPos);
        }
    }

    private void placeLedgeHouseStructures(WorldGenLevel level, Segment seg, ChunkPos chunkPos) {
        if (seg.ledges == null) {
            return;
        }
        int chunkMinX = chunkPos.getMinBlockX();
        int chunkMaxX = chunkPos.getMaxBlockX();
        int chunkMinZ = chunkPos.getMinBlockZ();
        int chunkMaxZ = chunkPos.getMaxBlockZ();
        double cosO = Math.cos(seg.orientationAngle);
        double sinO = Math.sin(seg.orientationAngle);
        for (RiftLedge lg : seg.ledges) {
            if (lg.variant == RiftLedge.Variant.HOLLOW) continue; // hollow mouths are pure natural structure
            long ledgeSeed = (long)(lg.sCenter * 10000) ^ (lg.yCenter * 31) ^ seg.roughnessSeed;
            if (Math.abs(ledgeSeed) % 100 < 55L) {
                int layer = seg.origin.getY() - lg.yCenter;
                if (layer < 0 || layer >= seg.depth) continue;
                LayerShape ls = layerShape(seg, layer);
                double[] aOffsets = {0.0, -lg.sHalfLength * 0.4, lg.sHalfLength * 0.4};
                for (double offsetA : aOffsets) {
                    double localA = lg.sCenter * ls.halfLength + offsetA;
                    double sNorm = clamp(localA / Math.max(1.0, ls.halfLength), -1.0, 1.0);
                    // Apply the same width-variation pulse the carve uses, so the house anchor
                    // sits inside the actual cavity at this sNorm.
                    double effectiveHalfWidth = ls.halfWidth * widthPulse(seg, sNorm, ls.t);
                    double wallB = lg.side * effectiveHalfWidth;
                    double localB = lg.side * (Math.abs(wallB) - lg.reachWidth * 0.4);
                    double dx = localA * cosO - localB * sinO;
                    double dz = localA * sinO + localB * cosO;
                    int worldX = (int) Math.round(ls.centerX + dx);
                    int worldZ = (int) Math.round(ls.centerZ + dz);
                    if (worldX < chunkMinX || worldX > chunkMaxX || worldZ < chunkMinZ || worldZ > chunkMaxZ) continue;
                    // Scan the column from yCenter+4 down to yCenter-4 to find the ledge surface.
                    BlockPos surfacePos = null;
                    for (int yOffset = 4; yOffset >= -4; yOffset--) {
                        BlockPos checkPos = new BlockPos(worldX, lg.yCenter + yOffset, worldZ);
                        BlockState state = level.getBlockState(checkPos);
                        // Surface: a solid block with a non-solid block above it.
                        if (state.isSolid()
                                && !level.getBlockState(checkPos.above()).isSolid()) {
                            surfacePos = checkPos.above();
                            break;
                        }
                    }
                    if (surfacePos != null) {
                        RandomSource random = RandomSource.create(ledgeSeed ^ Double.doubleToLongBits(offsetA));
                        boolean placed = LedgeStructureFeature.placeStructure(level, random, surfacePos, lg.side, lg.reachWidth, false);
                        if (placed) break;
                    }
                }
            }
        }
        // Giant-ledge houses: up to two placements per giant ledge.
        if (seg.giantLedges != null) {
            for (RiftGiantLedge gl : seg.giantLedges) {
                if (gl.variant == RiftLedge.Variant.HOLLOW) continue; // hollow mouths are pure natural structure
                long glSeed = (long)(gl.sCenter * 10000) ^ (gl.yTop * 31) ^ seg.roughnessSeed;
                if (Math.abs(glSeed) % 100 < 80L) {
                int layer = seg.origin.getY() - gl.yTop;
                if (layer < 0 || layer >= seg.depth) continue;
                LayerShape ls = layerShape(seg, layer);
                double[] aOffsets = {-gl.sHalfLength * 0.35, gl.sHalfLength * 0.35, 0.0};
                int placedOnGiant = 0;
                for (double offsetA : aOffsets) {
                    double localA = gl.sCenter * ls.halfLength + offsetA;
                    double sNorm = clamp(localA / Math.max(1.0, ls.halfLength), -1.0, 1.0);
                    // Same width-pulse adjustment as the regular-ledge block above so
                    // giant-ledge houses anchor inside the actual cavity.
                    double effectiveHalfWidth = ls.halfWidth * widthPulse(seg, sNorm, ls.t);
                    double wallB = gl.side * effectiveHalfWidth;
                    double localB = gl.side * (Math.abs(wallB) - gl.reachWidth * 0.4);
                    double dx = localA * cosO - localB * sinO;
                    double dz = localA * sinO + localB * cosO;
                    int worldX = (int) Math.round(ls.centerX + dx);
                    int worldZ = (int) Math.round(ls.centerZ + dz);
                    if (worldX < chunkMinX || worldX > chunkMaxX || worldZ < chunkMinZ || worldZ > chunkMaxZ) continue;
                    BlockPos surfacePos = null;
                    for (int yOffset = 4; yOffset >= -4; yOffset--) {
                        BlockPos checkPos = new BlockPos(worldX, gl.yTop + yOffset, worldZ);
                        BlockState state = level.getBlockState(checkPos);
                        // Surface: a solid block with a non-solid block above it.
                        if (state.isSolid()
                                && !level.getBlockState(checkPos.above()).isSolid()) {
                            surfacePos = checkPos.above();
                            break;
                        }
                    }
                    if (surfacePos != null) {
                        RandomSource random = RandomSource.create(glSeed ^ Double.doubleToLongBits(offsetA));
                        boolean placed = LedgeStructureFeature.placeStructure(level, random, surfacePos, gl.side, gl.reachWidth, true);
                        // Stop after two successful placements on the same ledge.
                        if (placed) {
                            placedOnGiant++;
                            if (placedOnGiant >= 2) break;
                        }
                    }
                }
                } // end chance check
            }
        }
        // Bridges: structures anchored on the bridge's top surface.
        for (RiftBridge br : seg.bridges) {
            if (br.variant == RiftLedge.Variant.HOLLOW) continue; // hollow mouths are pure natural structure
            long bridgeSeed = (long)(br.sCenter * 10000) ^ (br.yCenter * 37) ^ seg.roughnessSeed ^ 0xB4D9E1FL;
            // 60% per-bridge gate.
            if (Math.abs(bridgeSeed) % 100 < 60) {
                int layer = seg.origin.getY() - br.yCenter;
                if (layer < 0 || layer >= seg.depth) continue;
                LayerShape ls = layerShape(seg, layer);
                // Sample 3 offsets along the rift axis — same pattern ledges use.
                double[] aOffsets = {0.0, -br.sHalfWidth * 0.4, br.sHalfWidth * 0.4};
                for (double offsetA : aOffsets) {
                    double localA = br.sCenter * ls.halfLength + offsetA;
                    double dx = localA * cosO;
                    double dz = localA * sinO;
                    int worldX = (int) Math.round(ls.centerX + dx);
                    int worldZ = (int) Math.round(ls.centerZ + dz);
                    if (worldX < chunkMinX || worldX > chunkMaxX || worldZ < chunkMinZ || worldZ > chunkMaxZ) continue;
                    BlockPos surfacePos = null;
                    for (int yOffset = 6; yOffset >= -2; yOffset--) {
                        BlockPos checkPos = new BlockPos(worldX, br.yCenter + yOffset, worldZ);
                        BlockState state = level.getBlockState(checkPos);
                        // Surface: a solid block with a non-solid block above it.
                        if (state.isSolid()
                                && !level.getBlockState(checkPos.above()).isSolid()) {
                            surfacePos = checkPos.above();
                            break;
                        }
                    }
                    if (surfacePos != null) {
                        RandomSource random = RandomSource.create(bridgeSeed ^ Double.doubleToLongBits(offsetA));
                        boolean placed = LedgeStructureFeature.placeStructure(level, random, surfacePos, 0, br.sHalfWidth, false);
                        if (placed) break;
                    }
                }
            }
        }
    }

}
