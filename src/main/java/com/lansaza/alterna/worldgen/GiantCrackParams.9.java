package com.lansaza.alterna.worldgen;

import com.lansaza.alterna.block.ModBlocks;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public class GiantCrackParams {

    /**
     * Layered stone composition for crack walls. Altitude bands blend deepslate, serpentinite,
     * tuff, marble, gneiss and trench stone, with vein lines and iron, copper and gold pockets
     * in some bands.
     */
    private static BlockState pickWallRock(int x, int y, int z, long seed) {
        // Layer weights roughly sum to 1; vein weights only gate the vein and pocket rolls.
        double volcanic;
        double serpentinite;
        double tuff;
        double deepslate;
        double marble;
        double gneiss;
        double trenchStone;
        double vLine;
        double ironV;
        double copperV;
        double goldV;

        // Bands by altitude:
        // y >= -64   -> all deepslate
        // -64..-100  -> deepslate fades to half, serpentinite rises to half
        // -100..-140 -> serpentinite dominant, tuff and vein lines start
        // -140..-180 -> second deepslate share and iron veins appear
        // -180..-220 -> copper veins rise
        // -220..-270 -> marble and gold veins rise, copper and iron fade
        // -270..-285 -> marble takes over
        // -285..-300 -> gneiss replaces marble
        // -300..-350 -> 100% gneiss
        // -350..-420 -> gneiss to trench stone transition
        // below -420 -> 100% trench stone
        if (y >= -64) {
            volcanic = 1.0;
            serpentinite = 0.0;
            tuff = 0.0;
            deepslate = 0.0;
            marble = 0.0;
            gneiss = 0.0;
            trenchStone = 0.0;
            vLine = 0.0;
            ironV = 0.0;
            copperV = 0.0;
            goldV = 0.0;
        } else if (y >= -100) {
            double t = clamp((-64.0 - y) / 36.0, 0.0, 1.0);
            volcanic = 1.0 - (0.5 * t); // 1.0 -> 0.5
            serpentinite = 0.5 * t; // 0.0 -> 0.5
            tuff = 0.0;
            deepslate = 0.0;
            marble = 0.0;
            gneiss = 0.0;
            trenchStone = 0.0;
            vLine = 0.0;
            ironV = 0.0;
            copperV = 0.0;
            goldV = 0.0;
        } else if (y >= -140) {
            // Smooth handoff from (50% deepslate, 50% serpentinite) at -100.
            double t = clamp((-100.0 - y) / 40.0, 0.0, 1.0);
            volcanic = 0.5 - (0.5 * t); // 0.5 -> 0.0
            serpentinite = 0.5 + (0.3 * t); // 0.5 -> 0.8
            tuff = 0.0 + (0.1 * t); // 0.0 -> 0.1
            vLine = 0.0 + (0.1 * t); // 0.0 -> 0.1
            deepslate = 0.0;
            marble = 0.0;
            gneiss = 0.0;
            trenchStone = 0.0;
            ironV = 0.0;
            copperV = 0.0;
            goldV = 0.0;
        } else if (y >= -180) {
            double t = clamp((-140.0 - y) / 40.0, 0.0, 1.0);
            volcanic = 0.0;
            serpentinite = 0.8 - (0.1 * t); // 0.8 -> 0.7
            tuff = 0.1 + (0.05 * t); // 0.1 -> 0.15
            deepslate = 0.0 + (0.05 * t); // 0.0 -> 0.05
            vLine = 0.1 - (0.05 * t); // 0.1 -> 0.05
            ironV = 0.0 + (0.05 * t); // 0.0 -> 0.05
            marble = 0.0;
            gneiss = 0.0;
            trenchStone = 0.0;
            copperV = 0.0;
            goldV = 0.0;
        } else if (y >= -220) {
            double t = clamp((-180.0 - y) / 40.0, 0.0, 1.0);
            volcanic = 0.0;
            serpentinite = 0.7 - (0.1 * t); // 0.7 -> 0.6
            tuff = 0.15 - (0.05 * t); // 0.15 -> 0.10
            deepslate = 0.05;
            vLine = 0.05;
            ironV = 0.05;
            copperV = 0.0 + (0.15 * t); // 0.0 -> 0.15
            marble = 0.0;
            gneiss = 0.0;
            trenchStone = 0.0;
            goldV = 0.0;
        } else if (y >= -270) {
            double t = clamp((-220.0 - y) / 50.0, 0.0, 1.0);
            volcanic = 0.0;
            serpentinite = 0.6 - (0.15 * t); // 0.6 -> 0.45
            tuff = 0.1 - (0.1 * t); // 0.1 -> 0.0
            deepslate = 0.05 - (0.05 * t); // 0.05 -> 0.0
            vLine = 0.05 + (0.05 * t); // 0.05 -> 0.10
            ironV = 0.05 - (0.05 * t); // 0.05 -> 0.0
            copperV = 0.15 - (0.15 * t); // 0.15 -> 0.0
            goldV = 0.0 + (0.1 * t); // 0.0 -> 0.10
            marble = 0.0 + (0.35 * t); // 0.0 -> 0.35
            gneiss = 0.0;
            trenchStone = 0.0;
        } else if (y >= -285) {
            double t = clamp((-270.0 - y) / 15.0, 0.0, 1.0);
            volcanic = 0.0;
            serpentinite = 0.45 - (0.45 * t); // 0.45 -> 0.0
            marble = 0.35 + (0.65 * t); // 0.35 -> 1.0
            vLine = 0.1 - (0.1 * t); // 0.1 -> 0.0
            goldV = 0.1 - (0.1 * t); // 0.1 -> 0.0
            tuff = 0.0;
            deepslate = 0.0;
            gneiss = 0.0;
            trenchStone = 0.0;
            ironV = 0.0;
            copperV = 0.0;
        } else if (y >= -295) {
            // Sharp gneiss appearance around -285.
            double t = clamp((-285.0 - y) / 10.0, 0.0, 1.0);
            marble = 1.0 - (0.7 * t); // 1.0 -> 0.3
            gneiss = 0.0 + (0.7 * t); // 0.0 -> 0.7
            trenchStone = 0.0;
            deepslate = 0.0;
            tuff = 0.0;
            volcanic = 0.0;
            serpentinite = 0.0;
            vLine = 0.0;
            ironV = 0.0;
            copperV = 0.0;
            goldV = 0.0;
        } else if (y >= -300) {
            double t = clamp((-295.0 - y) / 5.0, 0.0, 1.0);
            marble = 0.3 - (0.3 * t); // 0.3 -> 0.0
            gneiss = 0.7 + (0.3 * t); // 0.7 -> 1.0
            trenchStone = 0.0;
            deepslate = 0.0;
            tuff = 0.0;
            volcanic = 0.0;
            serpentinite = 0.0;
            vLine = 0.0;
            ironV = 0.0;
            copperV = 0.0;
            goldV = 0.0;
        } else if (y >= -350) {
            // 100% gneiss from -350 to -300.
            marble = 0.0;
            gneiss = 1.0;
            trenchStone = 0.0;
            deepslate = 0.0;
            tuff = 0.0;
            volcanic = 0.0;
            serpentinite = 0.0;
            vLine = 0.0;
            ironV = 0.0;
            copperV = 0.0;
            goldV = 0.0;
        } else if (y >= -420) {
            // Trench transition starts at -350 and reaches pure trench stone at -420.
            double t = clamp((-350.0 - y) / 70.0, 0.0, 1.0);
            marble = 0.0;
            gneiss = 1.0 - t; // 1.0 -> 0.0
            trenchStone = t; // 0.0 -> 1.0
            deepslate = 0.0;
            tuff = 0.0;
            volcanic = 0.0;
            serpentinite = 0.0;
            vLine = 0.0;
            ironV = 0.0;
            copperV = 0.0;
            goldV = 0.0;
        } else {
            marble = 0.0;
            gneiss = 0.0;
            trenchStone = 1.0;
            deepslate = 0.0;
            tuff = 0.0;
            volcanic = 0.0;
            serpentinite = 0.0;
            vLine = 0.0;
            ironV = 0.0;
            copperV = 0.0;
            goldV = 0.0;
        }

        double thrA = (smoothNoise3D(x, y, z, seed ^ 0xA1B2C3D4E5F6L, 1.3) + 1.0) * 0.5;

        // Vein line takes priority over ore pockets to create continuous texture.
        if (vLine > 0.0) {
            double lineFine = smoothNoise3D(x, y, z, seed ^ 0x1A2B3C4D5EL, 2.2);
            double lineMask = smoothNoise3D(x, y, z, seed ^ 0x5E6F7A8B9CL, 13.0);
            if (Math.abs(lineFine) < 0.15 && lineMask > -0.25) {
                double veinRoll = (smoothNoise3D(x, y, z, seed ^ 0xFEDCBA9876L, 1.0) + 1.0) * 0.5;
                if (veinRoll < (vLine * 3.5)) {
                    return pickVeinLineBlock(x, y, z, seed);
                }
            }
        }

        // Iron vein pockets: rare, high threshold.
        if (ironV > 0.0) {
            double ironZone = (smoothNoise3D(x, y, z, seed ^ 0xFE01A2B3C4L, 11.0) + 1.0) * 0.5;
            if (ironZone > 0.84) {
                double ironPocket = (smoothNoise3D(x, y, z, seed ^ 0x1C2B3A4958L, 2.5) + 1.0) * 0.5;
                double clusterCore = clamp((ironZone - 0.84) / 0.16, 0.0, 1.0);
                double ironThreshold = 0.74 - (clusterCore * 0.12);
                if (ironPocket > ironThreshold) {
                    return pickIronVeinBlock(x, y, z, seed, clusterCore);
                }
            }
        }

        if (copperV > 0.0) {
            double copperZone = (smoothNoise3D(x, y, z, seed ^ 0xC09A1B2C3DL, 10.0) + 1.0) * 0.5;
            if (copperZone > 0.83) {
                double copperPocket = (smoothNoise3D(x, y, z, seed ^ 0x3D4E5F6078L, 2.6) + 1.0) * 0.5;
                double clusterCore = clamp((copperZone - 0.83) / 0.17, 0.0, 1.0);
                double copperThreshold = 0.73 - (clusterCore * 0.12);
                if (copperPocket > copperThreshold) {
                    return pickCopperVeinBlock(x, y, z, seed, clusterCore);
                }
            }
        }

        if (goldV > 0.0) {
            double goldZone = (smoothNoise3D(x, y, z, seed ^ 0xAB01C2D3E4L, 13.0) + 1.0) * 0.5;
            if (goldZone > 0.82) {
                double goldPocket = (smoothNoise3D(x, y, z, seed ^ 0x4D3C2B1A98L, 3.0) + 1.0) * 0.5;
                double clusterCore = clamp((goldZone - 0.82) / 0.18, 0.0, 1.0);
                double goldThreshold = 0.72 - (clusterCore * 0.12);
                if (goldPocket > goldThreshold) {
                    return pickGoldVeinBlock(x, y, z, seed, clusterCore);
                }
            }
        }

        // Cumulative layer roll for this altitude; a roll past the sum falls back by depth.
        double cum = 0.0;
        cum += volcanic;
        if (thrA < cum) return Blocks.DEEPSLATE.defaultBlockState();
        cum += serpentinite;
        if (thrA < cum) return ModBlocks.SERPENTINITE.get().defaultBlockState();
        cum += tuff;
        if (thrA < cum) return Blocks.TUFF.defaultBlockState();
        cum += deepslate;
        if (thrA < cum) return Blocks.DEEPSLATE.defaultBlockState();
        cum += marble;
        if (thrA < cum) return ModBlocks.MARBLE.get().defaultBlockState();
        cum += gneiss;
        if (thrA < cum) return ModBlocks.GNEISS.get().defaultBlockState();
        cum += trenchStone;
        if (thrA < cum) return ModBlocks.TRENCH_STONE.get().defaultBlockState();

        if (y < -350) {
            return ModBlocks.TRENCH_STONE.get().defaultBlockState();
        }
        return ModBlocks.SERPENTINITE.get().defaultBlockState();
    }

    private static BlockState pickVeinLineBlock(int x, int y, int z, long seed) {
        double roll = (smoothNoise3D(x, y, z, seed ^ 0xBEEF1234L, 1.5) + 1.0) * 0.5;
        if (roll < 0.38) return Blocks.TUFF.defaultBlockState();
        if (roll < 0.72) return Blocks.ANDESITE.defaultBlockState();
        return Blocks.STONE.defaultBlockState();
    }

    /** Iron vein pocket: tuff and iron ores, raw iron blocks only at strong cores. */
    private static BlockState pickIronVeinBlock(int x, int y, int z, long seed, double clusterCore) {
        double roll = (smoothNoise3D(x, y, z, seed ^ 0xFE1A2B3CL, 1.5) + 1.0) * 0.5;
        if (roll < 0.32) return Blocks.TUFF.defaultBlockState();
        if (roll < 0.72) return Blocks.DEEPSLATE_IRON_ORE.defaultBlockState();
        if (roll < 0.94) return Blocks.IRON_ORE.defaultBlockState();
        // Blocks only when pocket is strong; otherwise keep scattered ore.
        return clusterCore > 0.65 ? Blocks.RAW_IRON_BLOCK.defaultBlockState() : Blocks.DEEPSLATE_IRON_ORE.defaultBlockState();
    }

    /** Copper vein pocket: ore-heavy, raw copper blocks at strong cores. */
    private static BlockState pickCopperVeinBlock(int x, int y, int z, long seed, double clusterCore) {
        double roll = (smoothNoise3D(x, y, z, seed ^ 0xC09A7B6C5DL, 1.5) + 1.0) * 0.5;
        if (roll < 0.18) return Blocks.DEEPSLATE.defaultBlockState();
        if (roll < 0.32) return Blocks.TUFF.defaultBlockState();
        if (roll < 0.70) return Blocks.DEEPSLATE_COPPER_ORE.defaultBlockState();
        if (roll < 0.94) return Blocks.COPPER_ORE.defaultBlockState();

        return clusterCore > 0.65 ? Blocks.RAW_COPPER_BLOCK.defaultBlockState() : Blocks.DEEPSLATE_COPPER_ORE.defaultBlockState();
    }

    /** Gold vein pocket: ore-dominant, raw gold blocks at strong cores. */
    private static BlockState pickGoldVeinBlock(int x, int y, int z, long seed, double clusterCore) {
        double roll = (smoothNoise3D(x, y, z, seed ^ 0x901D2E3F4AL, 1.5) + 1.0) * 0.5;
        if (roll < 0.30) return Blocks.DEEPSLATE.defaultBlockState();
        if (roll < 0.68) return Blocks.DEEPSLATE_GOLD_ORE.defaultBlockState();
        if (roll < 0.92) return Blocks.GOLD_ORE.defaultBlockState();

        return clusterCore > 0.7 ? Blocks.RAW_GOLD_BLOCK.defaultBlockState() : Blocks.DEEPSLATE_GOLD_ORE.defaultBlockState();
    }

    /**
     * Builds a short rim column over air or fluid. Its height comes from smooth noise and
     * shrinks toward the edge.
     */
    private static void placeLavaRim(WorldGenLevel level, int x, int y, int z, long roughnessSeed, double edgeT) {
        double edgeFade = 1.0 - edgeT;
        double rise = (smoothNoise3D(x, y, z, roughnessSeed ^ 0xBADA55L, 6.0) + 1.0) * 0.5;
        int height = 1 + (int) Math.round(rise * 4.0 * edgeFade);
        BlockPos.MutableBlockPos mpos = new BlockPos.MutableBlockPos();

        // The rim only builds while above y = -63.
        for (int dy = 0; dy < height && y + dy > -63; dy++) {
            mpos.set(x, y + dy, z);
            BlockState current = level.getBlockState(mpos);
            if (current.isAir() || !current.getFluidState().isEmpty()) {
                double surfaceMask = smoothNoise3D(x, y + dy, z, roughnessSeed ^ 0xBADA55L, 6.0);
                level.setBlock(mpos, pickLavaRimBlock(surfaceMask), Block.UPDATE_CLIENTS);
            }
        }
    }

    /**
     * Bottom fill stack: bedrock, obsidian, lava, magma, obsidian, then water up to y = -350.
     * Returns null when the segment has no fill or y is above it.
     */
    private static BlockState bottomFillBlock(Segment seg, int y) {
        if (seg.bottomFillBottomY == Integer.MIN_VALUE) return null;
        int bedrockEndY = seg.bottomFillBottomY + 2;
        if (y <= bedrockEndY) return Blocks.BEDROCK.defaultBlockState();
        if (y <= seg.bottomFillObsidian1EndY) return Blocks.OBSIDIAN.defaultBlockState();
        if (y <= seg.bottomFillLavaEndY) return Blocks.LAVA.defaultBlockState();
        if (y <= seg.bottomFillMagmaEndY) return Blocks.MAGMA_BLOCK.defaultBlockState();
        if (y <= seg.bottomFillObsidian2EndY) return Blocks.OBSIDIAN.defaultBlockState();
        if (y <= -350) return Blocks.WATER.defaultBlockState();
        return null;
    }

    static double clamp(double v, double min, double max) {
        return v < min ? min : Math.min(v, max);
    }

    private static double maxAbs(double[] a, double[] b) {
        double m = 0;
        for (double v : a) m = Math.max(m, Math.abs(v));
        for (double v : b) m = Math.max(m, Math.abs(v));
        return m;
    }

    private static final class Segment {
        final BlockPos origin;
        final int depth;
        final double halfLength;
        final double halfWidth;
        final double narrowFraction;
        final double orientationAngle;
        final double bulgeAmplitude;
        final double bulgePhase;
        final double[] pathOffsetX;
        final double[] pathOffsetZ;
        final double[] harmonicAmplitudes;
        final double[] harmonicPhases;
        final double[] harmonicTwists;
        final double[] widthPulseAmplitudes;
        final double[] widthPulsePhases;
        final double[] widthPulseTwists;
        final double terraceCount;
        final long roughnessSeed;
        final long crumbleSeed;
        final boolean allowBelowBedrock;
        // Bottom fill layer boundaries for this segment.
        final int bottomFillBottomY;
        final int bottomFillObsidian1EndY;
        final int bottomFillLavaEndY;
        final int bottomFillMagmaEndY;
        final int bottomFillObsidian2EndY;
        GobletTree[] gobletTrees = new GobletTree[0];
        RootConnector[] rootConnectors = new RootConnector[0];
        RiftBridge[] bridges = new RiftBridge[0];
        RiftLedge[] ledges = new RiftLedge[0];
        RiftGiantLedge[] giantLedges = new RiftGiantLedge[0];
        GiantVine[] giantVines = new GiantVine[0];

        // Thread-safe lists of kapok and canopra anchor positions.
        final CopyOnWriteArrayList<BlockPos> kapokAnchors = new CopyOnWriteArrayList<>();
        final CopyOnWriteArrayList<BlockPos> canopraAnchors = new CopyOnWriteArrayList<>();
        final int minChunkX;
        final int maxChunkX;
        final int minChunkZ;
        final int maxChunkZ;

        Segment(BlockPos origin, int depth, double halfLength, double halfWidth,
                double narrowFraction, double orientationAngle, double bulgeAmplitude, double bulgePhase,
                double[] pathOffsetX, double[] pathOffsetZ,
                double[] harmonicAmplitudes, double[] harmonicPhases, double[] harmonicTwists,
                double[] widthPulseAmplitudes, double[] widthPulsePhases, double[] widthPulseTwists,
                double terraceCount, long roughnessSeed, long crumbleSeed, boolean allowBelowBedrock,
                int bottomFillBottomY, int bottomFillObsidian1EndY, int bottomFillLavaEndY,
                int bottomFillMagmaEndY, int bottomFillObsidian2EndY) {
            this.origin = origin;
            this.depth = depth;
            this.halfLength = halfLength;
            this.halfWidth = halfWidth;
            this.narrowFraction = narrowFraction;
            this.orientationAngle = orientationAngle;
            this.bulgeAmplitude = bulgeAmplitude;
            this.bulgePhase = bulgePhase;
            this.pathOffsetX = pathOffsetX;
            this.pathOffsetZ = pathOffsetZ;
            this.harmonicAmplitudes = harmonicAmplitudes;
            this.harmonicPhases = harmonicPhases;
            this.harmonicTwists = harmonicTwists;
            this.widthPulseAmplitudes = widthPulseAmplitudes;
            this.widthPulsePhases = widthPulsePhases;
            this.widthPulseTwists = widthPulseTwists;
            this.terraceCount = terraceCount;
            this.roughnessSeed = roughnessSeed;
            this.crumbleSeed = crumbleSeed;
            this.allowBelowBedrock = allowBelowBedrock;
            this.bottomFillBottomY = bottomFillBottomY;
            this.bottomFillObsidian1EndY = bottomFillObsidian1EndY;
            this.bottomFillLavaEndY = bottomFillLavaEndY;
            this.bottomFillMagmaEndY = bottomFillMagmaEndY;
            this.bottomFillObsidian2EndY = bottomFillObsidian2EndY;

            // Precompute a bounding box so per-chunk rejection is a cheap compare.
            double effectiveHalfLength = halfLength + (allowBelowBedrock ? 70.0 : 0.0);
            double effectiveTerraceReach = allowBelowBedrock ? 94.0 : 0.0;
            double horizontalReach = (effectiveHalfLength * 1.1 * 1.5 * 1.03 + effectiveTerraceReach) * 1.4755;
            horizontalReach += maxAbs(pathOffsetX, pathOffsetZ);
            int lengthChunks = (int) Math.ceil(horizontalReach / 16.0) + 2;
            ChunkPos originChunk = new ChunkPos(origin.getX() >> 4, origin.getZ() >> 4);
            this.minChunkX = originChunk.x() - lengthChunks;
            this.maxChunkX = originChunk.x() + lengthChunks;
            this.minChunkZ = originChunk.z() - lengthChunks;
            this.maxChunkZ = originChunk.z() + lengthChunks;
        }

        boolean mightAffect(ChunkPos chunkPos) {
            return chunkPos.x() >= minChunkX && chunkPos.x() <= maxChunkX
                && chunkPos.z() >= minChunkZ && chunkPos.z() <= maxChunkZ;
        }
    }
}
