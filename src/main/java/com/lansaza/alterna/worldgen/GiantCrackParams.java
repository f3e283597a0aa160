package com.lansaza.alterna.worldgen;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;

// Builds and caches giant crack layouts per world cell.
public class GiantCrackParams {
    static final int CELL_SIZE_CHUNKS = 240;
    private static final double CRACK_SPAWN_CHANCE = 0.30;
    private static final int FIXED_DEPTH = 820;
    private static final double MIN_HALF_LENGTH = 200;
    private static final double MAX_HALF_LENGTH = 370;
    private static final double MIN_WIDTH_FRACTION = 0.10;
    private static final double MAX_WIDTH_FRACTION = 0.18;
    private static final double MIN_HALF_WIDTH_FLOOR = 5;
    private static final double MIN_NARROW_FRACTION = 0.40;
    private static final double MAX_NARROW_FRACTION = 0.80;
    private static final double BULGE_FREQUENCY = 2.7;
    private static final double MIN_BULGE_AMPLITUDE = 0.05;
    private static final double MAX_BULGE_AMPLITUDE = 0.10;
    private static final double MAX_BULGE_MULTIPLIER = 1.1;
    private static final int[] HARMONIC_FREQUENCIES = {2, 3, 5, 7, 8};
    private static final double MIN_HARMONIC_AMPLITUDE = 0.08;
    private static final double MAX_HARMONIC_AMPLITUDE = 0.20;
    private static final double MAX_HARMONIC_TWIST = 1.1;
    private static final double HARMONIC_MIN_MULTIPLIER = 0.45;
    static final double HARMONIC_MAX_MULTIPLIER = 1.3;
    private static final double TIP_FADE_STRENGTH = 0.75;
    private static final int PATH_KEYFRAMES = 4;
    private static final double MAX_PATH_OFFSET = 40;
    private static final double BEDROCK_WALL_OFFSET = 20;
    private static final double BEDROCK_WALL_THICKNESS = 4;
    private static final double MAX_EXPANSION_MARGIN = 70.0;
    private static final double JITTER_MAX = 1.03;
    private static final double MAX_OUTWARD_MARGIN = 94.0;
    private static final double[] WIDTH_FREQUENCIES = {1.7, 3.1, 4.6};
    private static final double MIN_WIDTH_PULSE_AMPLITUDE = 0.25;
    private static final double MAX_WIDTH_PULSE_AMPLITUDE = 0.50;
    private static final double WIDTH_PULSE_MIN_MULTIPLIER = 0.4;
    private static final double WIDTH_PULSE_MAX_MULTIPLIER = 1.5;
    private static final double ROUGHNESS_COARSE_SCALE = 7.0;
    private static final double ROUGHNESS_FINE_SCALE = 2.5;
    private static final double ROUGHNESS_COARSE_AMPLITUDE = 0.10;
    private static final double ROUGHNESS_FINE_AMPLITUDE = 0.035;
    private static final double ROUGHNESS_MAX_BOOST = 1.135;
    private static final double EFFECTIVE_MAX_MULTIPLIER = 1.4755;
    private static final double EDGE_BAND_OUTER = 1.2;
    private static final double EDGE_CRUMBLE_STRENGTH = 0.55;
    private static final double EDGE_CRUMBLE_SCALE = 5.0;
    private static final double MIN_TERRACE_COUNT = 4;
    private static final double MAX_TERRACE_COUNT = 6;
    private static final double TERRACE_RISER_FRACTION = 0.22;
    private static final int MIN_BRANCHES = 1;
    private static final int MAX_BRANCHES = 5;
    private static final double MIN_BRANCH_T = 0.12;
    private static final double MAX_BRANCH_T = 0.70;
    private static final double MIN_BRANCH_LENGTH_FRACTION = 0.25;
    private static final double MAX_BRANCH_LENGTH_FRACTION = 0.50;
    private static final double MIN_BRANCH_ANGLE_OFFSET = Math.toRadians(30);
    private static final double MAX_BRANCH_ANGLE_OFFSET = Math.toRadians(75);
    private static final double MIN_BRANCH_DEPTH_FRACTION = 0.30;
    private static final double MAX_BRANCH_DEPTH_FRACTION = 0.60;
    private static final double BRANCH_NARROW_FRACTION = 0.85;
    private static final double RIM_WATER_CHECK_OUTER = 1.5;
    private static final int BOULDER_RIM_MAX_HEIGHT = 5;
    private static final double BOULDER_NOISE_SCALE = 6.0;
    private static final double BOULDER_GAP_SCALE = 3.0;
    private static final double BOULDER_GAP_CHANCE = 0.0;
    private static final double LAVA_RIM_CHECK_OUTER = 1.5;
    private static final int LAVA_RIM_MAX_HEIGHT = 5;
    private static final double LAVA_RIM_NOISE_SCALE = 6.0;
    private static final double LAVA_RIM_GAP_SCALE = 3.0;
    private static final double LAVA_RIM_GAP_CHANCE = 0.0;
    private static final double SANDSTONE_TRANSITION_HEIGHT = 24;
    private static final double SANDSTONE_BLEND_NOISE_SCALE = 6.0;
    private static final int BOTTOM_BEDROCK_THICKNESS = 3;
    private static final int BOTTOM_OBSIDIAN1_MIN_THICKNESS = 5;
    private static final int BOTTOM_OBSIDIAN1_MAX_THICKNESS = 10;
    private static final int BOTTOM_LAVA_MIN_THICKNESS = 15;
    private static final int BOTTOM_LAVA_MAX_THICKNESS = 20;
    private static final int BOTTOM_MAGMA_MIN_THICKNESS = 2;
    private static final int BOTTOM_MAGMA_MAX_THICKNESS = 5;
    private static final int BOTTOM_OBSIDIAN2_THICKNESS = 2;
    private static final int BOTTOM_FILL_WATER_TOP_Y = -350;
    private static final int MIN_GOBLET_TREES = 30;
    private static final int MAX_GOBLET_TREES = 60;
    private static final int TREE_MIN_ANCHOR_Y = -150;
    private static final int TREE_MAX_ANCHOR_Y = -60;
    private static final double TREE_SNORM_LIMIT = 0.75;
    private static final double TREE_WALL_CLEARANCE = 4.0;
    private static final int WALL_SOLVE_ITERATIONS = 12;
    private static final double WALL_SOLVE_DAMPING = 0.6;
    private static final double WALL_SOLID_MARGIN = 8.0;
    private static final double ROOT_LINK_MAX_SNORM_GAP = 0.35;
    private static final double ROOT_LINK_MAX_Y_GAP = 40.0;
    private static final double ROOT_LINK_STEP = 0.03;
    private static final double ROOT_LINK_RADIUS = 1.4;
    private static final double ROOT_LINK_RADIUS_JITTER = 0.6;
    private static final double ROOT_LINK_SAG = 1.5;
    static final double MAX_POSSIBLE_REACH = 1106.5135325000003;
    private static final int ORIGIN_Y = 128;
    private static final int BEDROCK_BOUNDARY_Y = -63;

    private final Segment main;
    private final Segment[] branches;

    private final int minChunkX, maxChunkX, minChunkZ, maxChunkZ;

    private GiantCrackParams(Segment main, Segment[] branches) {
        this.main = main;
        this.branches = branches;
        int minCX = main.minChunkX, maxCX = main.maxChunkX;
        int minCZ = main.minChunkZ, maxCZ = main.maxChunkZ;
        for (Segment b : branches) {
            minCX = Math.min(minCX, b.minChunkX);
            maxCX = Math.max(maxCX, b.maxChunkX);
            minCZ = Math.min(minCZ, b.minChunkZ);
            maxCZ = Math.max(maxCZ, b.maxChunkZ);
        }
        this.minChunkX = minCX;
        this.maxChunkX = maxCX;
        this.minChunkZ = minCZ;
        this.maxChunkZ = maxCZ;
    }

    private static final int CRACK_CACHE_CAPACITY = 128;
    private static final Map<Long, GiantCrackParams> CRACK_CACHE = Collections.synchronizedMap(
            new LinkedHashMap<>(CRACK_CACHE_CAPACITY, 0.75f, true) {
                @Override
                protected boolean removeEldestEntry(Map.Entry<Long, GiantCrackParams> eldest) {
                    return size() > CRACK_CACHE_CAPACITY;
                }
            });

    static GiantCrackParams forCell(long seed, int cellX, int cellZ) {
        long key = mixCellSeed(seed, cellX, cellZ);
        GiantCrackParams cached = CRACK_CACHE.get(key);
        if (cached != null) {
            return cached;
        }
        GiantCrackParams built = buildCell(seed, cellX, cellZ);
        CRACK_CACHE.put(key, built);
        return built;
    }

    private static GiantCrackParams buildCell(long seed, int cellX, int cellZ) {
        RandomSource random = RandomSource.create(mixCellSeed(seed, cellX, cellZ));

        if (random.nextDouble() > CRACK_SPAWN_CHANCE) {
            return null;
        }

        int originChunkX = cellX * CELL_SIZE_CHUNKS + random.nextInt(CELL_SIZE_CHUNKS);
        int originChunkZ = cellZ * CELL_SIZE_CHUNKS + random.nextInt(CELL_SIZE_CHUNKS);
        ChunkPos originChunk = new ChunkPos(originChunkX, originChunkZ);
        BlockPos origin = new BlockPos(originChunk.getMiddleBlockX(), ORIGIN_Y, originChunk.getMiddleBlockZ());

        int depth = FIXED_DEPTH;
        double halfLength = MIN_HALF_LENGTH + random.nextDouble() * (MAX_HALF_LENGTH - MIN_HALF_LENGTH);
        double narrowFraction = MIN_NARROW_FRACTION + random.nextDouble() * (MAX_NARROW_FRACTION - MIN_NARROW_FRACTION);
        double orientationAngle = random.nextDouble() * Math.PI;
        Segment main = buildSegment(random, origin, depth, halfLength, orientationAngle, narrowFraction, true, MAX_PATH_OFFSET);

        int branchCount = MIN_BRANCHES + random.nextInt(MAX_BRANCHES - MIN_BRANCHES + 1);
        Segment[] branches = new Segment[branchCount];
        for (int i = 0; i < branchCount; i++) {
            branches[i] = buildBranch(random, main);
        }
        return new GiantCrackParams(main, branches);
    }

    public static BlockPos findNearestCrack(Level level, BlockPos playerPos, int cellSearchRadius) {
        if (!(level instanceof ServerLevel serverLevel)) {
            return null;
        }
        long seed = serverLevel.getSeed();
        int playerChunkX = playerPos.getX() >> 4;
        int playerChunkZ = playerPos.getZ() >> 4;
        int centerCellX = Math.floorDiv(playerChunkX, CELL_SIZE_CHUNKS);
        int centerCellZ = Math.floorDiv(playerChunkZ, CELL_SIZE_CHUNKS);

        BlockPos nearestOrigin = null;
        double minDistSq = Double.MAX_VALUE;

        for (int cx = centerCellX - cellSearchRadius; cx <= centerCellX + cellSearchRadius; cx++) {
            for (int cz = centerCellZ - cellSearchRadius; cz <= centerCellZ + cellSearchRadius; cz++) {
                GiantCrackParams params = GiantCrackParams.forCell(seed, cx, cz);
                if (params != null) {
                    BlockPos origin = params.main.origin;
                    double dx = origin.getX() - playerPos.getX();
                    double dz = origin.getZ() - playerPos.getZ();
                    double distSq = dx * dx + dz * dz;
                    if (distSq < minDistSq) {
                        minDistSq = distSq;
                        nearestOrigin = origin;
                    }
                }
            }
        }

        return nearestOrigin;
    }

    private static Segment buildBranch(RandomSource random, Segment main) {
        double tBranch = MIN_BRANCH_T + random.nextDouble() * (MAX_BRANCH_T - MIN_BRANCH_T);
        int branchStartLayer = (int)(tBranch * (main.depth - 1));

        double pathX = interpPath(main.pathOffsetX, tBranch);
        double pathZ = interpPath(main.pathOffsetZ, tBranch);
        int branchOriginX = (int) Math.round(main.origin.getX() + pathX);
        int branchOriginZ = (int) Math.round(main.origin.getZ() + pathZ);
        int branchOriginY = main.origin.getY() - branchStartLayer;

        double branchLengthFraction = MIN_BRANCH_LENGTH_FRACTION + random.nextDouble() * (MAX_BRANCH_LENGTH_FRACTION - MIN_BRANCH_LENGTH_FRACTION);
        double branchHalfLength = main.halfLength * branchLengthFraction;

        double angleOffset = MIN_BRANCH_ANGLE_OFFSET + random.nextDouble() * (MAX_BRANCH_ANGLE_OFFSET - MIN_BRANCH_ANGLE_OFFSET);
        if (random.nextBoolean()) {
            angleOffset = -angleOffset;
        }
        double branchOrientation = main.orientationAngle + angleOffset;

        double branchDepthFraction = MIN_BRANCH_DEPTH_FRACTION + random.nextDouble() * (MAX_BRANCH_DEPTH_FRACTION - MIN_BRANCH_DEPTH_FRACTION);
        // Branches stop above y = -33.
        int maxAllowedDepth = Math.max(10, branchOriginY - (-33));
        int branchDepth = Math.min(maxAllowedDepth, (int) Math.max(15.0, main.depth * branchDepthFraction * 0.15));

        BlockPos branchOrigin = new BlockPos(branchOriginX, branchOriginY, branchOriginZ);
        double branchPathWander = Math.min(MAX_PATH_OFFSET * 0.6, branchHalfLength * 0.30);
        // Branches never get a bottom-fill column.
        return buildSegment(random, branchOrigin, branchDepth, branchHalfLength, branchOrientation, BRANCH_NARROW_FRACTION, false, branchPathWander);
    }

    private static Segment buildSegment(
            RandomSource random,
            BlockPos origin,
            int depth,
            double halfLength,
            double orientationAngle,
            double narrowFraction,
            boolean allowBelowBedrock,
            double pathWanderMax) {
        double widthFraction = MIN_WIDTH_FRACTION + random.nextDouble() * (MAX_WIDTH_FRACTION - MIN_WIDTH_FRACTION);
        double halfWidth = Math.max(MIN_HALF_WIDTH_FLOOR, halfLength * widthFraction);
        double bulgeAmplitude = MIN_BULGE_AMPLITUDE + random.nextDouble() * (MAX_BULGE_AMPLITUDE - MIN_BULGE_AMPLITUDE);
        double bulgePhase = random.nextDouble() * Math.PI * 2.0;
        double[] pathOffsetX = new double[PATH_KEYFRAMES];
        double[] pathOffsetZ = new double[PATH_KEYFRAMES];
        for (int k = 1; k < PATH_KEYFRAMES; k++) {
            pathOffsetX[k] = (random.nextDouble() - 0.5) * 2.0 * pathWanderMax;
            pathOffsetZ[k] = (random.nextDouble() - 0.5) * 2.0 * pathWanderMax;
        }

        double[] harmonicAmplitudes = new double[HARMONIC_FREQUENCIES.length];
        double[] harmonicPhases = new double[HARMONIC_FREQUENCIES.length];
        double[] harmonicTwists = new double[HARMONIC_FREQUENCIES.length];
        for (int k = 0; k < HARMONIC_FREQUENCIES.length; k++) {
            harmonicAmplitudes[k] = MIN_HARMONIC_AMPLITUDE + random.nextDouble() * (MAX_HARMONIC_AMPLITUDE - MIN_HARMONIC_AMPLITUDE);
            harmonicPhases[k] = random.nextDouble() * Math.PI * 2.0;
            harmonicTwists[k] = (random.nextDouble() - 0.5) * 2.0 * MAX_HARMONIC_TWIST;
        }

        double[] widthPulseAmplitudes = new double[WIDTH_FREQUENCIES.length];
        double[] widthPulsePhases = new double[WIDTH_FREQUENCIES.length];
        double[] widthPulseTwists = new double[WIDTH_FREQUENCIES.length];
        for (int k = 0; k < WIDTH_FREQUENCIES.length; k++) {
            widthPulseAmplitudes[k] = MIN_WIDTH_PULSE_AMPLITUDE + random.nextDouble() * (MAX_WIDTH_PULSE_AMPLITUDE - MIN_WIDTH_PULSE_AMPLITUDE);
            widthPulsePhases[k] = random.nextDouble() * Math.PI * 2.0;
            widthPulseTwists[k] = (random.nextDouble() - 0.5) * 2.0 * MAX_HARMONIC_TWIST;
        }

        double terraceCount = MIN_TERRACE_COUNT + random.nextDouble() * (MAX_TERRACE_COUNT - MIN_TERRACE_COUNT);

        long roughnessSeed = random.nextLong();
        long crumbleSeed = random.nextLong();

        // Only segments allowed below bedrock get a bottom-fill column; the others keep the MIN_VALUE markers.
        int bottomFillBottomY = Integer.MIN_VALUE;
        int bottomFillObsidian1EndY = Integer.MIN_VALUE;
        int bottomFillLavaEndY = Integer.MIN_VALUE;
        int bottomFillMagmaEndY = Integer.MIN_VALUE;
        int bottomFillObsidian2EndY = Integer.MIN_VALUE;
        if (allowBelowBedrock) {
            int obsidian1Thickness = BOTTOM_OBSIDIAN1_MIN_THICKNESS + random.nextInt(BOTTOM_OBSIDIAN1_MAX_THICKNESS - BOTTOM_OBSIDIAN1_MIN_THICKNESS + 1);
            int lavaThickness = BOTTOM_LAVA_MIN_THICKNESS + random.nextInt(BOTTOM_LAVA_MAX_THICKNESS - BOTTOM_LAVA_MIN_THICKNESS + 1);
            int magmaThickness = BOTTOM_MAGMA_MIN_THICKNESS + random.nextInt(BOTTOM_MAGMA_MAX_THICKNESS - BOTTOM_MAGMA_MIN_THICKNESS + 1);
            int bottomY = origin.getY() - (depth - 1);
            bottomFillBottomY = bottomY;
            int bedrockEndY = bottomFillBottomY + BOTTOM_BEDROCK_THICKNESS - 1;
            bottomFillObsidian1EndY = bedrockEndY + obsidian1Thickness;
            bottomFillLavaEndY = bottomFillObsidian1EndY + lavaThickness;
            bottomFillMagmaEndY = bottomFillLavaEndY + magmaThickness;
            bottomFillObsidian2EndY = bottomFillMagmaEndY + BOTTOM_OBSIDIAN2_THICKNESS;
        }

        Segment segment = new Segment(origin, depth, halfLength, halfWidth, narrowFraction, orientationAngle, bulgeAmplitude, bulgePhase,
                pathOffsetX, pathOffsetZ, harmonicAmplitudes, harmonicPhases, harmonicTwists, widthPulseAmplitudes, widthPulsePhases, widthPulseTwists, terraceCount, roughnessSeed, crumbleSeed,
                allowBelowBedrock, bottomFillBottomY, bottomFillObsidian1EndY, bottomFillLavaEndY, bottomFillMagmaEndY, bottomFillObsidian2EndY);
        segment.gobletTrees = buildGobletTrees(random, segment);
        segment.rootConnectors = buildRootConnectors(random, segment);
        segment.bridges = RiftBridge.buildBridges(random, origin.getY(), depth, segment.gobletTrees);
        segment.ledges = RiftLedge.buildLedges(random, origin.getY(), depth);
        segment.giantLedges = RiftGiantLedge.buildGiantLedges(random, origin.getY(), depth);
        segment.giantVines = buildGiantVines(random, segment);
        return segment;
    }
}
