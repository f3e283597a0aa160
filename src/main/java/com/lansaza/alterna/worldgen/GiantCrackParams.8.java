package com.lansaza.alterna.worldgen;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public class GiantCrackParams {
    private static final int[] HARMONIC_FREQUENCIES = {2, 3, 5, 7, 8};
    private static final double[] WIDTH_FREQUENCIES = {1.7, 3.1, 4.6};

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

    private static LayerShape layerShape(Segment seg, int layer) {
        int y = seg.origin.getY() - layer;
        double t = seg.depth <= 1 ? 1.0 : (double) layer / (seg.depth - 1);
        double tt = terraceStep(t, seg.terraceCount, 0.22);

        double taper;
        if (seg.allowBelowBedrock && y <= -350) {
            // Taper value reached at Y=-350, used as the start of the blend below it
            int layer350 = seg.origin.getY() - (-350);
            double t350 = seg.depth <= 1 ? 1.0 : (double) layer350 / (seg.depth - 1);
            double tt350 = terraceStep(t350, seg.terraceCount, 0.22);
            double taperAt350 = 1.0 - seg.narrowFraction * tt350;

            // Smoothly transition back from taper to 1.0 over 150 blocks below Y=-350
            double blendT = clamp((-350.0 - y) / 150.0, 0.0, 1.0);
            double smoothB = blendT * blendT * (3.0 - 2.0 * blendT);
            taper = lerp(taperAt350, 1.0, smoothB);
        } else {
            taper = 1.0 - seg.narrowFraction * tt;
        }

        double bulge = 1.0 + seg.bulgeAmplitude * Math.sin(tt * Math.PI * 2.7 + seg.bulgePhase);
        double profile = taper * bulge;

        RandomSource layerRandom = RandomSource.create(mixLayerSeed(seg.origin, layer));
        double jitter = 0.97 + layerRandom.nextDouble() * 0.06000000000000005;

        double halfLength = seg.halfLength * profile * jitter;
        double halfWidth = seg.halfWidth * profile * jitter;

        double wobbleX = (layerRandom.nextDouble() - 0.5) * 0.25;
        double wobbleZ = (layerRandom.nextDouble() - 0.5) * 0.25;

        double centerX = seg.origin.getX() + interpPath(seg.pathOffsetX, t) + wobbleX;
        double centerZ = seg.origin.getZ() + interpPath(seg.pathOffsetZ, t) + wobbleZ;

        return new LayerShape(y, t, centerX, centerZ, halfLength, halfWidth);
    }

    private static double interpPath(double[] keyframes, double t) {
        double pos = t * (keyframes.length - 1);
        int i0 = (int) Math.floor(pos);
        if (i0 < 0) {
            return keyframes[0];
        }
        if (i0 >= keyframes.length - 1) {
            return keyframes[keyframes.length - 1];
        }
        double frac = pos - i0;
        return keyframes[i0] * (1.0 - frac) + keyframes[i0 + 1] * frac;
    }

    /**
     * Radial half-width multiplier for a given plane position. Sums angular
     * harmonics whose phases twist slowly with depth, damped towards the
     * silhouette tips so they stay clean.
     */
    private static double radiusMultiplier(Segment seg, double theta, double t, double sNorm) {
        // Damp the harmonics towards the tips so the ends stay round
        double s2 = sNorm * sNorm;
        double tipFade = 1.0 - 0.75 * s2 * s2;

        double m = 1.0;
        for (int k = 0; k < HARMONIC_FREQUENCIES.length; k++) {
            double phase = seg.harmonicPhases[k] + seg.harmonicTwists[k] * t;
            m += tipFade * seg.harmonicAmplitudes[k] * Math.sin(HARMONIC_FREQUENCIES[k] * theta + phase);
        }

        return clamp(m, 0.45, 1.3);
    }

    /**
     * Horizontal width multiplier: standing-wave pulses swell and pinch the cross
     * section along the segment's length.
     */
    private static double widthPulse(Segment seg, double sNorm, double t) {
        double m = 1.0;
        for (int k = 0; k < WIDTH_FREQUENCIES.length; k++) {
            double phase = seg.widthPulsePhases[k] + seg.widthPulseTwists[k] * t;
            m += seg.widthPulseAmplitudes[k] * Math.sin(WIDTH_FREQUENCIES[k] * sNorm * Math.PI + phase);
        }

        return clamp(m, 0.4, 1.5);
    }

    /**
     * Stair-step remap of a depth fraction: holds flat across most of each band,
     * climbing over a short riser near the end. Monotonic; clamped to 1.0.
     */
    private static double terraceStep(double t, double terraceCount, double riserFraction) {
        double bandPos = t * terraceCount;
        int band = (int) Math.floor(bandPos);
        double within = bandPos - band;
        double treadEnd = 1.0 - riserFraction;
        double bandStartT = band / terraceCount;
        if (within <= treadEnd) {
            return Math.min(bandStartT, 1.0);
        }
        double blend = (within - treadEnd) / riserFraction;
        blend = blend * blend * (3.0 - 2.0 * blend);
        double bandEndT = (band + 1) / terraceCount;
        return Math.min(bandStartT + (bandEndT - bandStartT) * blend, 1.0);
    }

    private static double hashNoise(int x, int y, int z, long seed) {
        long h = seed;
        h = h * -7046029254386353131L + x;
        h = h * -4658895280553007687L + y;
        h = h * -7723592293110705685L + z;
        h ^= (h >>> 31);
        h *= -49064778989728563L;
        h ^= (h >>> 33);
        long bits = (h >>> 40) & 0xFFFFFFL;
        return (bits / 16777215.0) * 2.0 - 1.0;
    }

    private static double smoothstep(double t) {
        return t * t * (3.0 - 2.0 * t);
    }

    private static double lerp(double a, double b, double t) {
        return a + (b - a) * t;
    }

    static double smoothNoise3D(double x, double y, double z, long seed, double scale) {
        double gx = x / scale;
        double gy = y / scale;
        double gz = z / scale;

        int x0 = (int) Math.floor(gx);
        int y0 = (int) Math.floor(gy);
        int z0 = (int) Math.floor(gz);

        double sx = smoothstep(gx - x0);
        double sy = smoothstep(gy - y0);
        double sz = smoothstep(gz - z0);

        double c000 = hashNoise(x0, y0, z0, seed);
        double c100 = hashNoise(x0 + 1, y0, z0, seed);
        double c010 = hashNoise(x0, y0 + 1, z0, seed);
        double c110 = hashNoise(x0 + 1, y0 + 1, z0, seed);

        double c001 = hashNoise(x0, y0, z0 + 1, seed);
        double c101 = hashNoise(x0 + 1, y0, z0 + 1, seed);
        double c011 = hashNoise(x0, y0 + 1, z0 + 1, seed);
        double c111 = hashNoise(x0 + 1, y0 + 1, z0 + 1, seed);

        double x00 = lerp(c000, c100, sx);
        double x10 = lerp(c010, c110, sx);
        double x01 = lerp(c001, c101, sx);
        double x11 = lerp(c011, c111, sx);

        double y00 = lerp(x00, x10, sy);
        double y01 = lerp(x01, x11, sy);

        return lerp(y00, y01, sz);
    }

    private static boolean isRavineHorizontalPath(int x, int z, long seed) {
        double rWarpX = smoothNoise3D(x, 0, z, seed ^ 0x9A8B7C11L, 42.0) * 16.0;
        double rWarpZ = smoothNoise3D(x, 0, z, seed ^ 0x6E5D4C22L, 42.0) * 16.0;
        double ravNoise = Math.abs(smoothNoise3D(x + rWarpX, 0, z + rWarpZ, seed ^ 0x3B2A1933L, 48.0));
        double ravMask = smoothNoise3D(x, 0, z, seed ^ 0xFAEB0144L, 85.0);
        return ravMask > 0.02 && ravNoise < 0.085;
    }

    private static boolean isInsideUnderwaterRavine(int x, int y, int z, double islandSurfaceY, long seed) {
        double rWarpX = smoothNoise3D(x, 0, z, seed ^ 0x9A8B7C11L, 42.0) * 16.0;
        double rWarpZ = smoothNoise3D(x, 0, z, seed ^ 0x6E5D4C22L, 42.0) * 16.0;
        double ravNoise = Math.abs(smoothNoise3D(x + rWarpX, 0, z + rWarpZ, seed ^ 0x3B2A1933L, 48.0));
        double ravMask = smoothNoise3D(x, 0, z, seed ^ 0xFAEB0144L, 85.0);

        if (ravMask > 0.02 && ravNoise < 0.085) {
            double ravWidthNorm = ravNoise / 0.085;
            double depthFactor = (smoothNoise3D(x, 0, z, seed ^ 0x77E12A55L, 30.0) + 1.0) * 0.5;
            double ravDepth = 60.0 + depthFactor * 60.0;
            double wallRoughness = smoothNoise3D(x, y, z, seed ^ 0x88F23B66L, 3.5) * 0.12;
            double shapeFactor = Math.max(0.0, 1.0 - (ravWidthNorm + wallRoughness) * (ravWidthNorm + wallRoughness));
            double ravineFloorY = islandSurfaceY - ravDepth * shapeFactor;
            return y > ravineFloorY;
        }
        return false;
    }

    private static boolean isInsideRockPillar(int x, int y, int z, double islandSurfaceY, long seed) {
        if (isRavineHorizontalPath(x, z, seed)) {
            return false;
        }

        int cellX = (int) Math.floor(x / 32.0);
        int cellZ = (int) Math.floor(z / 32.0);

        // Check the 3x3 neighbouring cells for pillars reaching this position
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                int cx = cellX + dx;
                int cz = cellZ + dz;
                // Create unique cell hash offset
                long cellSeed = seed ^ (cx * 341873128712L + cz * 132897987541L + 0xA8B9C0L);
                double hasPillar = (hashNoise(cx, 0, cz, cellSeed) + 1.0) * 0.5;

                // 42% probability for a column pillar to spawn in this cell
                if (hasPillar < 0.58) {
                    continue;
                }

                double px = cx * 32.0 + 6.0 + ((hashNoise(cx, 1, cz, cellSeed) + 1.0) * 0.5) * 20.0;
                double pz = cz * 32.0 + 6.0 + ((hashNoise(cx, 2, cz, cellSeed) + 1.0) * 0.5) * 20.0;
                double pRadius = 2.5 + ((hashNoise(cx, 3, cz, cellSeed) + 1.0) * 0.5) * 3.5;
                double pHeight = 15.0 + ((hashNoise(cx, 4, cz, cellSeed) + 1.0) * 0.5) * 30.0;

                double distSq = (x - px) * (x - px) + (z - pz) * (z - pz);
                double topY = islandSurfaceY + pHeight;

                if (y <= topY && y >= islandSurfaceY - 12.0) {
                    double heightFrac = Math.max(0.0, (y - islandSurfaceY) / Math.max(1.0, pHeight));
                    double currentR = pRadius * (1.0 - heightFrac * 0.35);
                    double roughness = smoothNoise3D(x, y, z, cellSeed ^ 0x55AA11L, 3.0) * 0.7;
                    double effR = currentR + roughness;
                    if (distSq <= effR * effR) {
                        return true; // Position lies inside this cell's pillar
                    }
                }
            }
        }
        return false;
    }

    private static int checkRockyArch(int x, int y, int z, double islandSurfaceY, long seed) {
        if (isRavineHorizontalPath(x, z, seed)) {
            return 0;
        }

        int cellX = (int) Math.floor(x / 48.0);
        int cellZ = (int) Math.floor(z / 48.0);

        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                int cx = cellX + dx;
                int cz = cellZ + dz;
                long cellSeed = seed ^ (cx * 98712365412L + cz * 74125896325L + 0xFE11C2L);
                double hasArch = (hashNoise(cx, 0, cz, cellSeed) + 1.0) * 0.5;

                // 35% probability to host a bridge arch
                if (hasArch < 0.65) {
                    continue;
                }

                double ax = cx * 48.0 + 10.0 + ((hashNoise(cx, 1, cz, cellSeed) + 1.0) * 0.5) * 28.0;
                double az = cz * 48.0 + 10.0 + ((hashNoise(cx, 2, cz, cellSeed) + 1.0) * 0.5) * 28.0;
                double angle = ((hashNoise(cx, 3, cz, cellSeed) + 1.0) * 0.5) * Math.PI;
                double spanLen = 14.0 + ((hashNoise(cx, 4, cz, cellSeed) + 1.0) * 0.5) * 12.0;
                double archH = 10.0 + ((hashNoise(cx, 5, cz, cellSeed) + 1.0) * 0.5) * 8.0;
                double thick = 3.2 + ((hashNoise(cx, 6, cz, cellSeed) + 1.0) * 0.5) * 1.8;
                double width = 5.0 + ((hashNoise(cx, 7, cz, cellSeed) + 1.0) * 0.5) * 4.0;

                double cosA = Math.cos(angle);
                double sinA = Math.sin(angle);
                double dX = x - ax;
                double dZ = z - az;
                double u = dX * cosA + dZ * sinA;
                double v = -dX * sinA + dZ * cosA;

                double halfSpan = spanLen * 0.5;
                double halfW = width * 0.5;

                if (Math.abs(u) <= halfSpan && Math.abs(v) <= halfW) {
                    double uNorm = u / halfSpan;
                    double archPeak = archH * (1.0 - uNorm * uNorm);
                    double yTop = islandSurfaceY + archPeak;
                    double yBottom = yTop - thick;
                    double rough = smoothNoise3D(x, y, z, cellSeed ^ 0x334455L, 2.5) * 0.6;

                    if (y <= yTop + rough && y >= yBottom - rough) {
                        return 1; // Solid arch body
                    } else if (y < yBottom - rough && y >= islandSurfaceY) {
                        return -1; // Inside empty arch gap
                    }
                }
            }
        }
        return 0;
    }

    private static boolean isWaterNearby(WorldGenLevel level, int x, int y, int z) {
        BlockPos.MutableBlockPos mpos = new BlockPos.MutableBlockPos();
        int[][] offsets = {
            {0, 0},
            {1, 0},
            {-1, 0},
            {0, 1},
            {0, -1}
        };
        for (int[] off : offsets) {
            for (int dy = 0; dy <= 1; dy++) {
                mpos.set(x + off[0], y + dy, z + off[1]);
                if (level.getFluidState(mpos).is(FluidTags.WATER)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static BlockState pickBoulderBlock(double n) {
        if (n > 0.5) {
            return Blocks.MOSSY_COBBLESTONE.defaultBlockState();
        }
        if (n > 0.0) {
            return Blocks.COBBLESTONE.defaultBlockState();
        }
        if (n > -0.5) {
            return Blocks.ANDESITE.defaultBlockState();
        }
        return Blocks.STONE.defaultBlockState();
    }

    private static void placeBoulderRim(WorldGenLevel level, int x, int y, int z, long roughnessSeed, double edgeT) {
        double fade = 1.0 - edgeT;
        double heightNoise = (smoothNoise3D(x, y, z, roughnessSeed ^ 0x9E3779B97F4A7C15L, 6.0) + 1.0) * 0.5;
        int height = 1 + (int) Math.round(heightNoise * 4.0 * fade);

        BlockPos.MutableBlockPos mpos = new BlockPos.MutableBlockPos();
        for (int dy = 0; dy < height && y + dy > -63; dy++) {
            mpos.set(x, y + dy, z);
            BlockState existing = level.getBlockState(mpos);
            if (existing.isAir() || !existing.getFluidState().isEmpty()) {
                double n = smoothNoise3D(x, y + dy, z, roughnessSeed ^ 0x9E3779B97F4A7C15L, 6.0);
                level.setBlock(mpos, pickBoulderBlock(n), Block.UPDATE_CLIENTS);
            }
        }
    }

    private static boolean isLavaNearby(WorldGenLevel level, int x, int y, int z) {
        BlockPos.MutableBlockPos mpos = new BlockPos.MutableBlockPos();
        int[][] offsets = {
            {0, 0},
            {1, 0},
            {-1, 0},
            {0, 1},
            {0, -1}
        };
        for (int[] off : offsets) {
            for (int dy = 0; dy <= 1; dy++) {
                mpos.set(x + off[0], y + dy, z + off[1]);
                if (level.getFluidState(mpos).is(FluidTags.LAVA)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static BlockState pickLavaRimBlock(double n) {
        if (n > 0.5) {
            return Blocks.BLACKSTONE.defaultBlockState();
        }
        if (n > 0.0) {
            return Blocks.BASALT.defaultBlockState();
        }
        if (n > -0.5) {
            return Blocks.DEEPSLATE.defaultBlockState();
        }
        return Blocks.TUFF.defaultBlockState();
    }
}
