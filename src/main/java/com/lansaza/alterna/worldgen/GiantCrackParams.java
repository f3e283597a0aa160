/*
 * Decides where giant vertical rifts appear in the world, builds each rift's shape and decorations
 * once per world cell, and writes them into chunks during generation. forCell mixes the world seed
 * with a cell position and rolls a 30% chance. On success it builds one main Segment and one to
 * five branch Segments from a single seeded random stream; each holds its geometry, its
 * bottom-fill bands and prebuilt trees, root connectors, bridges, ledges and giant vines, and
 * results sit in a 128-entry LRU cache. Per chunk, carveChunk walks each overlapping segment layer
 * by layer through layerShape and carveLayer, which carve air or water, lay ledges, bridges, deep
 * caves, rims, rock shells and the bottom island, and record kapok and canopra anchors on the
 * segment. placeGobletTrees and placeGiantVines then add the prebuilt features; the kapok pass
 * reads anchors that carving recorded, so a chunk must be carved before its kapok trees are
 * placed.
 */
package com.lansaza.alterna.worldgen;

import com.lansaza.alterna.block.ModBlocks;
import com.lansaza.alterna.block.PurpleSugarCaneBlock;
import com.lansaza.alterna.block.StarLilyBlock;
import com.lansaza.alterna.block.WildMossCarpetBlock;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.BambooSaplingBlock;
import net.minecraft.world.level.block.BambooStalkBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.BushBlock;
import net.minecraft.world.level.block.CactusBlock;
import net.minecraft.world.level.block.CarpetBlock;
import net.minecraft.world.level.block.CaveVines;
import net.minecraft.world.level.block.CaveVinesPlantBlock;
import net.minecraft.world.level.block.DoublePlantBlock;
import net.minecraft.world.level.block.FlowerBedBlock;
import net.minecraft.world.level.block.FlowerBlock;
import net.minecraft.world.level.block.GrowingPlantBlock;
import net.minecraft.world.level.block.GrowingPlantBodyBlock;
import net.minecraft.world.level.block.GrowingPlantHeadBlock;
import net.minecraft.world.level.block.HangingMossBlock;
import net.minecraft.world.level.block.KelpBlock;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.MossyCarpetBlock;
import net.minecraft.world.level.block.MultifaceBlock;
import net.minecraft.world.level.block.SeaPickleBlock;
import net.minecraft.world.level.block.SnowLayerBlock;
import net.minecraft.world.level.block.SugarCaneBlock;
import net.minecraft.world.level.block.SweetBerryBushBlock;
import net.minecraft.world.level.block.TallSeagrassBlock;
import net.minecraft.world.level.block.VineBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.block.state.properties.WallSide;

// Builds and caches giant crack layouts per world cell.
public class GiantCrackParams {
    /**
     * The world is split into square cells of 240 chunks (3840 blocks) on a side. Each cell holds
     * at most one crack, and its origin chunk is drawn anywhere inside the cell, so cracks in
     * neighboring cells can still sit close together across a cell border.
     */
    static final int CELL_SIZE_CHUNKS = 240;
    /**
     * buildCell returns null when the cell's first random draw exceeds this, so about 30% of cells
     * get a crack. That draw always comes first, so changing this value only changes which cells
     * qualify, not the layout of a cell that still qualifies.
     */
    private static final double CRACK_SPAWN_CHANCE = 0.30;
    /**
     * Layer count of the main segment. From ORIGIN_Y 128 the bottom layer sits at 128 - 819 =
     * -691, which is also where the bottom-fill bedrock band starts.
     */
    private static final int FIXED_DEPTH = 820;
    /**
     * Main half length is drawn uniformly between this and MAX_HALF_LENGTH, in blocks along the
     * crack's long axis; branches then take 25-50% of the drawn value.
     */
    private static final double MIN_HALF_LENGTH = 200;
    private static final double MAX_HALF_LENGTH = 370;
    /**
     * halfWidth = halfLength × a fraction drawn from this range, so a 300-block half length gives
     * a half width of 30 to 54 blocks.
     */
    private static final double MIN_WIDTH_FRACTION = 0.10;
    private static final double MAX_WIDTH_FRACTION = 0.18;
    /**
     * Floor on halfWidth. The shortest possible branch, 200 × 0.25 = 50 blocks of half length at a
     * 0.10 fraction, lands exactly on this floor.
     */
    private static final double MIN_HALF_WIDTH_FLOOR = 5;
    /**
     * Main-segment narrowing drawn from this range. layerShape scales each layer by 1 -
     * narrowFraction × terraced depth, so at 0.6 the deepest terraced layers above y = -350 shrink
     * toward 40% of the top size.
     */
    private static final double MIN_NARROW_FRACTION = 0.40;
    private static final double MAX_NARROW_FRACTION = 0.80;
    /**
     * Same value as the 2.7 in layerShape's bulge sine; over terraced depth 0..1 that is 1.35 full
     * sine periods from top to bottom.
     */
    private static final double BULGE_FREQUENCY = 2.7;
    /**
     * Bulge amplitude range; the bulge factor is 1 ± amplitude, so layers swell or pinch by 5-10%
     * of their tapered size.
     */
    private static final double MIN_BULGE_AMPLITUDE = 0.05;
    private static final double MAX_BULGE_AMPLITUDE = 0.10;
    /**
     * Equals 1 + MAX_BULGE_AMPLITUDE and matches the 1.1 factor in Segment's bounding-box reach.
     */
    private static final double MAX_BULGE_MULTIPLIER = 1.1;
    /**
     * Angular frequencies summed by radiusMultiplier around the cross section. buildSegment draws
     * one amplitude, phase and twist per entry, so adding or removing an entry changes every later
     * random draw and with it every existing layout.
     */
    private static final int[] HARMONIC_FREQUENCIES = {2, 3, 5, 7, 8};
    /**
     * Per-harmonic amplitude range; five harmonics of up to 0.20 each can push the raw multiplier
     * anywhere from 0 to 2 before radiusMultiplier clamps it.
     */
    private static final double MIN_HARMONIC_AMPLITUDE = 0.08;
    private static final double MAX_HARMONIC_AMPLITUDE = 0.20;
    /**
     * Harmonic and width-pulse phases drift by twist × t, with t running 0 at the top layer to 1
     * at the bottom, so each pattern rotates by up to ±1.1 radians over the full depth.
     */
    private static final double MAX_HARMONIC_TWIST = 1.1;
    /**
     * Matches the lower clamp 0.45 in radiusMultiplier.
     */
    private static final double HARMONIC_MIN_MULTIPLIER = 0.45;
    /**
     * Matches the upper clamp 1.3 in radiusMultiplier and the 1.3 × halfWidth that
     * buildGobletTrees uses as the distance beyond which no angle can carve.
     */
    static final double HARMONIC_MAX_MULTIPLIER = 1.3;
    /**
     * Matches the 0.75 in radiusMultiplier's tip fade, which still keeps 25% of the harmonic swing
     * at sNorm = ±1.
     */
    private static final double TIP_FADE_STRENGTH = 0.75;
    /**
     * Path keyframes are spread evenly over depth fraction t. Keyframe 0 is never randomized, so
     * the top layer stays centered on the origin apart from the small per-layer wobble.
     */
    private static final int PATH_KEYFRAMES = 4;
    /**
     * Main path keyframes wander up to ±40 blocks per axis; branches use min(24, 0.3 × branch half
     * length).
     */
    private static final double MAX_PATH_OFFSET = 40;
    private static final double BEDROCK_WALL_OFFSET = 20;
    private static final double BEDROCK_WALL_THICKNESS = 4;
    /**
     * Matches the 70-block widening applied below y = -350 in carveSegment and carveLayer, and the
     * +70 added to half length in Segment's bounding box.
     */
    private static final double MAX_EXPANSION_MARGIN = 70.0;
    /**
     * Top of layerShape's jitter range 0.97..1.03, also the 1.03 factor in Segment's bounding box.
     */
    private static final double JITTER_MAX = 1.03;
    /**
     * Matches the bedrockBlend × 94 outward margin that carveSegment and carveLayer add to their
     * scan reach for the main segment's deep rock shell.
     */
    private static final double MAX_OUTWARD_MARGIN = 94.0;
    /**
     * Along-axis frequencies for widthPulse. sin(f × sNorm × π) over sNorm -1..1 runs f full
     * periods, so these give 1.7, 3.1 and 4.6 overlapping pinch-and-swell cycles along the length.
     */
    private static final double[] WIDTH_FREQUENCIES = {1.7, 3.1, 4.6};
    /**
     * Width-pulse amplitudes; three terms of up to 0.5 give a raw multiplier of -0.5..2.5, which
     * widthPulse clamps to 0.4..1.5.
     */
    private static final double MIN_WIDTH_PULSE_AMPLITUDE = 0.25;
    private static final double MAX_WIDTH_PULSE_AMPLITUDE = 0.50;
    /**
     * Match the clamp bounds 0.4 and 1.5 inside widthPulse.
     */
    private static final double WIDTH_PULSE_MIN_MULTIPLIER = 0.4;
    private static final double WIDTH_PULSE_MAX_MULTIPLIER = 1.5;
    /**
     * Coarse and fine noise lattice spacings, in blocks, used for wall roughness in carveLayer.
     */
    private static final double ROUGHNESS_COARSE_SCALE = 7.0;
    private static final double ROUGHNESS_FINE_SCALE = 2.5;
    /**
     * Roughness weights for the coarse and fine noise. Each noise lies in -1..1, so roughness
     * scales m by at most 1 + 0.10 + 0.035.
     */
    private static final double ROUGHNESS_COARSE_AMPLITUDE = 0.10;
    private static final double ROUGHNESS_FINE_AMPLITUDE = 0.035;
    /**
     * Largest roughness factor, 1 + 0.10 + 0.035 = 1.135.
     */
    private static final double ROUGHNESS_MAX_BOOST = 1.135;
    /**
     * Largest possible carve multiplier, 1.3 × 1.135 = 1.4755. carveSegment, carveLayer and
     * placeVines multiply their scan reach by this same value so no carved column can fall outside
     * the scanned box.
     */
    private static final double EFFECTIVE_MAX_MULTIPLIER = 1.4755;
    /**
     * Matches the mSq × 1.2 crumble band just outside the carved ellipse in carveLayer.
     */
    private static final double EDGE_BAND_OUTER = 1.2;
    /**
     * Match the 0.55 peak removal chance and the 5-block noise spacing of edge crumbling in
     * carveLayer.
     */
    private static final double EDGE_CRUMBLE_STRENGTH = 0.55;
    private static final double EDGE_CRUMBLE_SCALE = 5.0;
    /**
     * Terrace counts are fractional, drawn uniformly in 4..6. With a fractional count the last
     * band is cut short, so the bottom layer's terraced depth may stay below 1 (see terraceStep).
     */
    private static final double MIN_TERRACE_COUNT = 4;
    private static final double MAX_TERRACE_COUNT = 6;
    /**
     * Matches the 0.22 riser share passed to terraceStep: the first 78% of each band is flat and
     * the last 22% climbs to the next level.
     */
    private static final double TERRACE_RISER_FRACTION = 0.22;
    /**
     * Branch count is drawn inclusively as MIN_BRANCHES + nextInt(5), giving 1..5.
     */
    private static final int MIN_BRANCHES = 1;
    private static final int MAX_BRANCHES = 5;
    /**
     * Branch starting point as a depth fraction of the main segment; it selects both the branch's
     * start layer and the point on the main path it grows from.
     */
    private static final double MIN_BRANCH_T = 0.12;
    private static final double MAX_BRANCH_T = 0.70;
    /**
     * Branch half length as a share of the main half length, e.g. 0.4 × 300 = 120 blocks.
     */
    private static final double MIN_BRANCH_LENGTH_FRACTION = 0.25;
    private static final double MAX_BRANCH_LENGTH_FRACTION = 0.50;
    /**
     * Branch heading offset from the main heading, 30..75 degrees, given a random sign.
     */
    private static final double MIN_BRANCH_ANGLE_OFFSET = Math.toRadians(30);
    private static final double MAX_BRANCH_ANGLE_OFFSET = Math.toRadians(75);
    /**
     * Branch depth fraction; buildBranch multiplies it by the main depth and a further 0.15,
     * giving 36..73 layers before the height cap.
     */
    private static final double MIN_BRANCH_DEPTH_FRACTION = 0.30;
    private static final double MAX_BRANCH_DEPTH_FRACTION = 0.60;
    /**
     * Fixed narrowing for every branch, steeper than the main segment's 0.40..0.80 draw.
     */
    private static final double BRANCH_NARROW_FRACTION = 0.85;
    /**
     * Matches the mSq × 1.5 band outside the carve where nearby water or lava triggers a rim
     * column.
     */
    private static final double RIM_WATER_CHECK_OUTER = 1.5;
    /**
     * Boulder and lava rim columns are 1 + round(noise × 4 × fade) tall, so at most 5 blocks.
     */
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
    /**
     * Bedrock band thickness at the segment bottom; bottomFillBlock hard-codes the same 3 as
     * bottomFillBottomY + 2.
     */
    private static final int BOTTOM_BEDROCK_THICKNESS = 3;
    /**
     * Band thicknesses above the bedrock are drawn inclusively once per main segment: 5..10
     * obsidian, 15..20 lava, 2..5 magma, then a fixed 2 obsidian.
     */
    private static final int BOTTOM_OBSIDIAN1_MIN_THICKNESS = 5;
    private static final int BOTTOM_OBSIDIAN1_MAX_THICKNESS = 10;
    private static final int BOTTOM_LAVA_MIN_THICKNESS = 15;
    private static final int BOTTOM_LAVA_MAX_THICKNESS = 20;
    private static final int BOTTOM_MAGMA_MIN_THICKNESS = 2;
    private static final int BOTTOM_MAGMA_MAX_THICKNESS = 5;
    private static final int BOTTOM_OBSIDIAN2_THICKNESS = 2;
    /**
     * Matches the -350 up to which bottomFillBlock returns water above the bands and below which
     * the carve floods.
     */
    private static final int BOTTOM_FILL_WATER_TOP_Y = -350;
    /**
     * Matches the 30 + nextInt(31) candidate count in buildGobletTrees; rejected candidates shrink
     * the final array below this.
     */
    private static final int MIN_GOBLET_TREES = 30;
    private static final int MAX_GOBLET_TREES = 60;
    /**
     * Match the -150 and -60 goblet-tree anchor bounds in buildGobletTrees.
     */
    private static final int TREE_MIN_ANCHOR_Y = -150;
    private static final int TREE_MAX_ANCHOR_Y = -60;
    /**
     * Matches the ±0.75 sNorm range of goblet-tree anchors, which keeps trees away from the rift
     * tips.
     */
    private static final double TREE_SNORM_LIMIT = 0.75;
    /**
     * Matches the 4-block margins in fitsRift.
     */
    private static final double TREE_WALL_CLEARANCE = 4.0;
    /**
     * Match the 12 iterations, 0.6 damping and 8-block embed depth used by the wall solves.
     */
    private static final int WALL_SOLVE_ITERATIONS = 12;
    private static final double WALL_SOLVE_DAMPING = 0.6;
    private static final double WALL_SOLID_MARGIN = 8.0;
    /**
     * Match linkChain and buildRootConnector: pairs more than 0.35 apart in sNorm or 40 blocks in
     * height are not linked, samples are 0.03 apart in sNorm, the radius is 1.4 ± 0.3 and the sag
     * peaks at 1.5 blocks.
     */
    private static final double ROOT_LINK_MAX_SNORM_GAP = 0.35;
    private static final double ROOT_LINK_MAX_Y_GAP = 40.0;
    private static final double ROOT_LINK_STEP = 0.03;
    private static final double ROOT_LINK_RADIUS = 1.4;
    private static final double ROOT_LINK_RADIUS_JITTER = 0.6;
    private static final double ROOT_LINK_SAG = 1.5;
    static final double MAX_POSSIBLE_REACH = 1106.5135325000003;
    /**
     * Top layer height of every main segment; branch origins are measured down from it.
     */
    private static final int ORIGIN_Y = 128;
    /**
     * Matches the -63 at and below which boulder and lava rims stop building and vine roughness is
     * fully faded.
     */
    private static final int BEDROCK_BOUNDARY_Y = -63;

    /**
     * Main spine of the crack; its origin is what findNearestCrack reports.
     */
    private final Segment main;
    /**
     * Branches built after the main from the same random stream.
     */
    private final Segment[] branches;

    /**
     * Union of the main and branch chunk boxes, filled once by the constructor.
     */
    private final int minChunkX, maxChunkX, minChunkZ, maxChunkZ;

    /**
     * Folds every branch's chunk box into the main's so mightAffect can reject a chunk with four
     * integer compares.
     */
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

    /**
     * Capacity of the layout cache; past it the least recently used cell is dropped and rebuilt on
     * its next lookup.
     */
    private static final int CRACK_CACHE_CAPACITY = 128;
    /**
     * An access-ordered LinkedHashMap (third argument true) whose removeEldestEntry drops the
     * least recently used entry once the size passes 128. The synchronized wrapper makes each get
     * and each put atomic, but not the get-then-put pair in forCell.
     */
    private static final Map<Long, GiantCrackParams> CRACK_CACHE = Collections.synchronizedMap(
            new LinkedHashMap<>(CRACK_CACHE_CAPACITY, 0.75f, true) {
                @Override
                protected boolean removeEldestEntry(Map.Entry<Long, GiantCrackParams> eldest) {
                    // Checked after each insertion, so the map never holds more than 128 entries.
                    return size() > CRACK_CACHE_CAPACITY;
                }
            });

    /**
     * Returns the cell's layout, or null when the cell has no crack. Layouts depend only on seed
     * and cell, so two threads that both miss build equal results and the later put wins. A null
     * result is stored as a value, which get cannot tell from a miss, so crack-less cells are
     * recomputed on each call.
     */
    static GiantCrackParams forCell(long seed, int cellX, int cellZ) {
        // The cache key is the same mixed seed buildCell uses for its random stream.
        long key = mixCellSeed(seed, cellX, cellZ);
        GiantCrackParams cached = CRACK_CACHE.get(key);
        if (cached != null) {
            return cached;
        }
        GiantCrackParams built = buildCell(seed, cellX, cellZ);
        CRACK_CACHE.put(key, built);
        return built;
    }

    /**
     * All choices for the cell come from one RandomSource consumed in a fixed order: spawn roll,
     * origin, half length, narrowing, heading, main segment, branch count, then each branch.
     * Inserting or reordering a draw anywhere changes every layout after it, including in worlds
     * already generated.
     */
    private static GiantCrackParams buildCell(long seed, int cellX, int cellZ) {
        RandomSource random = RandomSource.create(mixCellSeed(seed, cellX, cellZ));

        // No crack in this cell; callers treat null as empty.
        if (random.nextDouble() > CRACK_SPAWN_CHANCE) {
            return null;
        }

        // Origin chunk anywhere inside the cell, e.g. cellX = -1 gives chunks -240..-1.
        int originChunkX = cellX * CELL_SIZE_CHUNKS + random.nextInt(CELL_SIZE_CHUNKS);
        int originChunkZ = cellZ * CELL_SIZE_CHUNKS + random.nextInt(CELL_SIZE_CHUNKS);
        ChunkPos originChunk = new ChunkPos(originChunkX, originChunkZ);
        // Middle block of the origin chunk, at the fixed top height.
        BlockPos origin = new BlockPos(originChunk.getMiddleBlockX(), ORIGIN_Y, originChunk.getMiddleBlockZ());

        int depth = FIXED_DEPTH;
        double halfLength = MIN_HALF_LENGTH + random.nextDouble() * (MAX_HALF_LENGTH - MIN_HALF_LENGTH);
        double narrowFraction = MIN_NARROW_FRACTION + random.nextDouble() * (MAX_NARROW_FRACTION - MIN_NARROW_FRACTION);
        // Heading in [0, π); the long axis through the origin is the same line for θ and θ + π.
        double orientationAngle = random.nextDouble() * Math.PI;
        // Only the main segment is allowed below bedrock, which gives it the bottom fill, the
        // island, the widening below -350 and the deep rock shell.
        Segment main = buildSegment(random, origin, depth, halfLength, orientationAngle, narrowFraction, true, MAX_PATH_OFFSET);

        // nextInt(5) gives 0..4, so 1..5 branches.
        int branchCount = MIN_BRANCHES + random.nextInt(MAX_BRANCHES - MIN_BRANCHES + 1);
        Segment[] branches = new Segment[branchCount];
        // Branches draw from the stream after the main is built, so the main segment is the same
        // whatever the branch count.
        for (int i = 0; i < branchCount; i++) {
            branches[i] = buildBranch(random, main);
        }
        return new GiantCrackParams(main, branches);
    }

    /**
     * Scans a (2r + 1) × (2r + 1) block of cells around the player and returns the main origin
     * closest in X and Z, ignoring height and branches; null for a non-server level or when no
     * searched cell has a crack. Each cell goes through forCell, so a radius of 6 or more already
     * touches 169 cells, more than the cache holds.
     */
    public static BlockPos findNearestCrack(Level level, BlockPos playerPos, int cellSearchRadius) {
        if (!(level instanceof ServerLevel serverLevel)) {
            return null;
        }
        long seed = serverLevel.getSeed();
        // Arithmetic shift floors negative coordinates, e.g. block -1 is in chunk -1.
        int playerChunkX = playerPos.getX() >> 4;
        int playerChunkZ = playerPos.getZ() >> 4;
        // floorDiv keeps negative chunks in negative cells, e.g. chunk -1 in cell -1, matching how
        // buildCell places origins.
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
                    // Strict less-than keeps the first of equally distant origins in scan order.
                    if (distSq < minDistSq) {
                        minDistSq = distSq;
                        nearestOrigin = origin;
                    }
                }
            }
        }

        return nearestOrigin;
    }

    /**
     * Places a branch on the main path at a random depth fraction and returns a shallow segment
     * angled off the main heading. Its draws follow the main's in the shared stream, so their
     * order here is fixed for the same reason as in buildCell.
     */
    private static Segment buildBranch(RandomSource random, Segment main) {
        double tBranch = MIN_BRANCH_T + random.nextDouble() * (MAX_BRANCH_T - MIN_BRANCH_T);
        // Start layer from the depth fraction, e.g. 0.12 × 819 = 98 layers down, giving y = 128 -
        // 98 = 30.
        int branchStartLayer = (int)(tBranch * (main.depth - 1));

        // The branch origin follows the main path keyframes at the same t, without layerShape's
        // per-layer wobble.
        double pathX = interpPath(main.pathOffsetX, tBranch);
        double pathZ = interpPath(main.pathOffsetZ, tBranch);
        int branchOriginX = (int) Math.round(main.origin.getX() + pathX);
        int branchOriginZ = (int) Math.round(main.origin.getZ() + pathZ);
        // Branch top sits at its start layer's height, so a later tBranch gives a deeper branch
        // origin.
        int branchOriginY = main.origin.getY() - branchStartLayer;

        double branchLengthFraction = MIN_BRANCH_LENGTH_FRACTION + random.nextDouble() * (MAX_BRANCH_LENGTH_FRACTION - MIN_BRANCH_LENGTH_FRACTION);
        // Branch half length in blocks.
        double branchHalfLength = main.halfLength * branchLengthFraction;

        double angleOffset = MIN_BRANCH_ANGLE_OFFSET + random.nextDouble() * (MAX_BRANCH_ANGLE_OFFSET - MIN_BRANCH_ANGLE_OFFSET);
        if (random.nextBoolean()) {
            angleOffset = -angleOffset;
        }
        // Branch heading is the main heading plus the signed offset; it is not wrapped back into
        // [0, π).
        double branchOrientation = main.orientationAngle + angleOffset;

        double branchDepthFraction = MIN_BRANCH_DEPTH_FRACTION + random.nextDouble() * (MAX_BRANCH_DEPTH_FRACTION - MIN_BRANCH_DEPTH_FRACTION);
        // Branches stop above y = -33.
        int maxAllowedDepth = Math.max(10, branchOriginY - (-33));
        // Depth is max(15, 820 × fraction × 0.15), i.e. 36..73 layers, then capped so the bottom
        // layer stays at y ≥ -32; e.g. an origin at y = 30 caps at 63 layers. An origin below y =
        // -23 leaves only the 10-layer floor, and carveLayer writes nothing for branch layers at
        // or below y = -43.
        int branchDepth = Math.min(maxAllowedDepth, (int) Math.max(15.0, main.depth * branchDepthFraction * 0.15));

        BlockPos branchOrigin = new BlockPos(branchOriginX, branchOriginY, branchOriginZ);
        // Branch path keyframes wander at most min(24, 0.3 × half length) per axis, e.g. 15 blocks
        // for a 50-block branch.
        double branchPathWander = Math.min(MAX_PATH_OFFSET * 0.6, branchHalfLength * 0.30);
        // Branches never get a bottom-fill column.
        return buildSegment(random, branchOrigin, branchDepth, branchHalfLength, branchOrientation, BRANCH_NARROW_FRACTION, false, branchPathWander);
    }

    /**
     * Draws every shape parameter of one segment in a fixed order, derives the bottom-fill bands
     * when the segment may go below bedrock, then builds the segment's decorations from the same
     * random stream.
     */
    private static Segment buildSegment(
            RandomSource random,
            BlockPos origin,
            int depth,
            double halfLength,
            double orientationAngle,
            double narrowFraction,
            boolean allowBelowBedrock,
            double pathWanderMax) {
        // Width as a share of this segment's own half length, floored at 5 blocks.
        double widthFraction = MIN_WIDTH_FRACTION + random.nextDouble() * (MAX_WIDTH_FRACTION - MIN_WIDTH_FRACTION);
        double halfWidth = Math.max(MIN_HALF_WIDTH_FLOOR, halfLength * widthFraction);
        double bulgeAmplitude = MIN_BULGE_AMPLITUDE + random.nextDouble() * (MAX_BULGE_AMPLITUDE - MIN_BULGE_AMPLITUDE);
        double bulgePhase = random.nextDouble() * Math.PI * 2.0;
        double[] pathOffsetX = new double[PATH_KEYFRAMES];
        double[] pathOffsetZ = new double[PATH_KEYFRAMES];
        // Index 0 stays 0.0 so the top layer is centered on the origin; only keyframes 1..3 move.
        for (int k = 1; k < PATH_KEYFRAMES; k++) {
            // Uniform in [-pathWanderMax, pathWanderMax).
            pathOffsetX[k] = (random.nextDouble() - 0.5) * 2.0 * pathWanderMax;
            pathOffsetZ[k] = (random.nextDouble() - 0.5) * 2.0 * pathWanderMax;
        }

        double[] harmonicAmplitudes = new double[HARMONIC_FREQUENCIES.length];
        double[] harmonicPhases = new double[HARMONIC_FREQUENCIES.length];
        double[] harmonicTwists = new double[HARMONIC_FREQUENCIES.length];
        // Each harmonic gets an amplitude, a start phase and a twist that shifts the phase
        // linearly with depth.
        for (int k = 0; k < HARMONIC_FREQUENCIES.length; k++) {
            harmonicAmplitudes[k] = MIN_HARMONIC_AMPLITUDE + random.nextDouble() * (MAX_HARMONIC_AMPLITUDE - MIN_HARMONIC_AMPLITUDE);
            harmonicPhases[k] = random.nextDouble() * Math.PI * 2.0;
            harmonicTwists[k] = (random.nextDouble() - 0.5) * 2.0 * MAX_HARMONIC_TWIST;
        }

        double[] widthPulseAmplitudes = new double[WIDTH_FREQUENCIES.length];
        double[] widthPulsePhases = new double[WIDTH_FREQUENCIES.length];
        double[] widthPulseTwists = new double[WIDTH_FREQUENCIES.length];
        // Width-pulse twists reuse MAX_HARMONIC_TWIST, so they also drift by up to ±1.1 radians
        // over the depth.
        for (int k = 0; k < WIDTH_FREQUENCIES.length; k++) {
            widthPulseAmplitudes[k] = MIN_WIDTH_PULSE_AMPLITUDE + random.nextDouble() * (MAX_WIDTH_PULSE_AMPLITUDE - MIN_WIDTH_PULSE_AMPLITUDE);
            widthPulsePhases[k] = random.nextDouble() * Math.PI * 2.0;
            widthPulseTwists[k] = (random.nextDouble() - 0.5) * 2.0 * MAX_HARMONIC_TWIST;
        }

        // Fractional terrace count, drawn for every segment, main or branch.
        double terraceCount = MIN_TERRACE_COUNT + random.nextDouble() * (MAX_TERRACE_COUNT - MIN_TERRACE_COUNT);

        // Two separate seeds, so wall roughness and edge crumbling noise do not line up;
        // roughnessSeed also feeds most decoration hashes and the island noise.
        long roughnessSeed = random.nextLong();
        long crumbleSeed = random.nextLong();

        // Only segments allowed below bedrock get a bottom-fill column; the others keep the MIN_VALUE markers.
        int bottomFillBottomY = Integer.MIN_VALUE;
        int bottomFillObsidian1EndY = Integer.MIN_VALUE;
        int bottomFillLavaEndY = Integer.MIN_VALUE;
        int bottomFillMagmaEndY = Integer.MIN_VALUE;
        int bottomFillObsidian2EndY = Integer.MIN_VALUE;
        // For the main segment bottomY is -691. With the smallest draws the bands end at -689
        // bedrock, -684 obsidian, -669 lava, -667 magma and -665 obsidian; with the largest the
        // last obsidian ends at -652. Water then fills up to -350.
        if (allowBelowBedrock) {
            int obsidian1Thickness = BOTTOM_OBSIDIAN1_MIN_THICKNESS + random.nextInt(BOTTOM_OBSIDIAN1_MAX_THICKNESS - BOTTOM_OBSIDIAN1_MIN_THICKNESS + 1);
            int lavaThickness = BOTTOM_LAVA_MIN_THICKNESS + random.nextInt(BOTTOM_LAVA_MAX_THICKNESS - BOTTOM_LAVA_MIN_THICKNESS + 1);
            int magmaThickness = BOTTOM_MAGMA_MIN_THICKNESS + random.nextInt(BOTTOM_MAGMA_MAX_THICKNESS - BOTTOM_MAGMA_MIN_THICKNESS + 1);
            int bottomY = origin.getY() - (depth - 1);
            bottomFillBottomY = bottomY;
            // Inclusive top of the 3-block bedrock band, bottomY + 2.
            int bedrockEndY = bottomFillBottomY + BOTTOM_BEDROCK_THICKNESS - 1;
            bottomFillObsidian1EndY = bedrockEndY + obsidian1Thickness;
            bottomFillLavaEndY = bottomFillObsidian1EndY + lavaThickness;
            bottomFillMagmaEndY = bottomFillLavaEndY + magmaThickness;
            bottomFillObsidian2EndY = bottomFillMagmaEndY + BOTTOM_OBSIDIAN2_THICKNESS;
        }

        Segment segment = new Segment(origin, depth, halfLength, halfWidth, narrowFraction, orientationAngle, bulgeAmplitude, bulgePhase,
                pathOffsetX, pathOffsetZ, harmonicAmplitudes, harmonicPhases, harmonicTwists, widthPulseAmplitudes, widthPulsePhases, widthPulseTwists, terraceCount, roughnessSeed, crumbleSeed,
                allowBelowBedrock, bottomFillBottomY, bottomFillObsidian1EndY, bottomFillLavaEndY, bottomFillMagmaEndY, bottomFillObsidian2EndY);
        // Order matters: buildRootConnectors reads seg.gobletTrees and buildBridges takes the tree
        // array, so the trees must be assigned first.
        segment.gobletTrees = buildGobletTrees(random, segment);
        segment.rootConnectors = buildRootConnectors(random, segment);
        segment.bridges = RiftBridge.buildBridges(random, origin.getY(), depth, segment.gobletTrees);
        segment.ledges = RiftLedge.buildLedges(random, origin.getY(), depth);
        segment.giantLedges = RiftGiantLedge.buildGiantLedges(random, origin.getY(), depth);
        // Giant vines come last; they read seg.ledges through findNearbyLedge, which is assigned
        // just before.
        segment.giantVines = buildGiantVines(random, segment);
        return segment;
    }

    /** Cross-section shape of the rift at one layer. */
    private static final class LayerShape {
        /**
         * Absolute height of this layer.
         */
        final int y;
        /**
         * Depth fraction, 0 at the top layer and 1 at the bottom.
         */
        final double t;
        /**
         * Layer center after path offset and wobble, in world coordinates.
         */
        final double centerX, centerZ;
        /**
         * Half axes after taper, bulge and jitter, before the width pulse, harmonics and roughness
         * are applied.
         */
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

    /**
     * Tries 30..60 goblet trees anchored in the wall between y = -150 and -60. Each anchor's wall
     * point is solved, then the tree is kept straight or leaned until it fits the rift and clears
     * already accepted trees; trees that never fit are dropped, so the result may be shorter than
     * the count or empty.
     */
    private static GobletTree[] buildGobletTrees(RandomSource random, Segment seg) {
        // The count is drawn before the range check, so the draw is consumed even when no tree can
        // be placed.
        int count = 30 + random.nextInt(31); // 30–60
        // Anchor range is the overlap of -150..-60 with the segment's own layers; a segment that
        // never reaches that band gets an empty array.
        int lowestAnchorY = Math.max(-150, seg.origin.getY() - (seg.depth - 1));
        int highestAnchorY = Math.min(-60, seg.origin.getY() - 1);
        if (lowestAnchorY > highestAnchorY) return new GobletTree[0];
        double cosO = Math.cos(seg.orientationAngle);
        double sinO = Math.sin(seg.orientationAngle);
        GobletTree[] trees = new GobletTree[count];
        int placed = 0;
        for (int i = 0; i < count; i++) {
            int anchorY = lowestAnchorY + random.nextInt(highestAnchorY - lowestAnchorY + 1);
            // Layer index of the anchor, e.g. anchorY = -100 with origin 128 is layer 228.
            int layer = seg.origin.getY() - anchorY;
            // sNorm in [-0.75, 0.75) keeps anchors off the tips, where the wall curls round.
            double sNorm = (random.nextDouble() - 0.5) * 2.0 * 0.75;
            // Which long wall, the local +b or -b side.
            int side = random.nextBoolean() ? 1 : -1;
            double leanPhase = random.nextDouble() * Math.PI * 2.0;
            // Wall point: iterate toward the rim at this sNorm/side.
            LayerShape ls = layerShape(seg, layer);
            // Along-axis offset of the anchor from the layer center.
            double localA = sNorm * ls.halfLength;
            double effectiveHalfWidth = ls.halfWidth * widthPulse(seg, sNorm, ls.t);
            // Starting guess from the plain ellipse: s² + (b/W)² = 1 gives b = W·sqrt(1 - s²),
            // floored at 0.2W near the tips.
            double absB = effectiveHalfWidth * Math.sqrt(Math.max(0.04, 1.0 - sNorm * sNorm));
            // carveLayer carves where s² + (b/W)² ≤ m², so the wall at sNorm is at b = W·sqrt(m² -
            // s²). m depends on the angle, and the angle depends on b, so the loop moves 60% of
            // the way toward that target each step for a fixed 12 steps. Roughness noise is not
            // included.
            for (int it = 0; it < 12; it++) {
                double m = radiusMultiplier(seg, Math.atan2(side * absB, localA), ls.t, sNorm);
                double target = effectiveHalfWidth * Math.sqrt(Math.max(0.04, m * m - sNorm * sNorm));
                absB += (target - absB) * 0.6;
            }
            double localB = side * absB;
            // Embed the trunk into the wall, at least 8 blocks deep.
            double solidB = effectiveHalfWidth * 1.3 + 8.0;
            // No angle can carve past 1.3W, since radiusMultiplier clamps m at 1.3, so solidB is 8
            // blocks beyond that; the trunk is embedded from the wall point out to there.
            double embed = Math.max(8.0, solidB - absB);
            // Local (a, b) to world: x = cx + a·cos - b·sin, z = cz + a·sin + b·cos, the inverse
            // of carveLayer's projection.
            double wallX = ls.centerX + localA * cosO - localB * sinO;
            double wallZ = ls.centerZ + localA * sinO + localB * cosO;
            // Unit direction from the wall toward the axis: the local b axis in world space is
            // (-sin, cos), and negating it for the anchor's side points inward.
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
            // nextFloat is drawn only for trees near such a ledge, since && short-circuits, so the
            // stream advances differently for those trees.
            if (nearRootshroomForest && random.nextFloat() < 0.75f) continue;
            GobletTree base = GobletTree.create(random, wallX, anchorY, wallZ, dirX, dirZ, embed, side, sNorm,
                    nearRootshroomForest);
            // Full rift width at this sNorm, assuming both walls mirror this side's solve.
            double riftWidth = 2.0 * absB;
            GobletTree chosen = null;
            // A straight tree is kept only if it fits and clears every accepted tree. Otherwise
            // leans are tried in LEAN_MAGNITUDES order, each at eight azimuths 45 degrees apart
            // starting from the tree's own leanPhase, and the first fit wins.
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
        // Only the first placed slots are filled; the rest of the oversize array would be null, so
        // it is trimmed to length.
        if (placed == count) return trees;
        GobletTree[] trimmed = new GobletTree[placed];
        System.arraycopy(trees, 0, trimmed, 0, placed);
        return trimmed;
    }

    /** True if the crown reaches far enough inward and the tree's inward extent fits within the rift's width. */
    private static boolean fitsRift(GobletTree tree, double riftWidth) {
        // Needs at least 4 blocks of inward crown reach and 4 blocks of clearance between the
        // tree's inward extent and the full rift width.
        return tree.crownInward() >= 4.0 && tree.inwardExtent() + 4.0 <= riftWidth;
    }

    /** True if the candidate conflicts with none of the already-accepted goblet trees. */
    private static boolean clearsAll(GobletTree candidate, GobletTree[] accepted, int acceptedCount) {
        // Scans only the accepted prefix; slots at acceptedCount and beyond are still null.
        for (int i = 0; i < acceptedCount; i++) {
            if (candidate.conflictsWith(accepted[i])) return false;
        }
        return true;
    }

    /**
     * Links goblet trees on the same wall into chains and returns one connector per linked
     * neighbor pair; fewer than two trees gives none.
     */
    private static RootConnector[] buildRootConnectors(RandomSource random, Segment seg) {
        GobletTree[] trees = seg.gobletTrees;
        if (trees.length < 2) return new RootConnector[0];
        // Chain same-side trees in ascending sNorm so connectors only span adjacent neighbors.
        List<GobletTree> plus = new ArrayList<>();
        List<GobletTree> minus = new ArrayList<>();
        // Trees with side() > 0 form one chain and all others the second, so a connector never
        // crosses the open rift.
        for (GobletTree t : trees) (t.side() > 0 ? plus : minus).add(t);
        plus.sort(Comparator.comparingDouble(GobletTree::sNorm));
        minus.sort(Comparator.comparingDouble(GobletTree::sNorm));
        List<RootConnector> connectors = new ArrayList<>();
        linkChain(random, seg, plus, connectors);
        linkChain(random, seg, minus, connectors);
        return connectors.toArray(new RootConnector[0]);
    }

    /**
     * Walks adjacent pairs in order; a skipped pair breaks the chain at that point, but later
     * pairs are still linked.
     */
    private static void linkChain(RandomSource random, Segment seg, List<GobletTree> chain,
            List<RootConnector> out) {
        for (int i = 0; i + 1 < chain.size(); i++) {
            GobletTree a = chain.get(i);
            GobletTree b = chain.get(i + 1);
            // Skip physically distant pairs.
            if (Math.abs(b.sNorm() - a.sNorm()) > 0.35) continue;
            // Height gap between the two anchors' wallY values, compared against 40 blocks.
            if (Math.abs(b.wallY() - a.wallY()) > 40) continue;
            out.add(buildRootConnector(random, seg, a, b));
        }
    }

    /**
     * Samples the wall between two same-side trees and bends the sample line into a sagging,
     * slightly wobbling rope of points with one radius.
     */
    private static RootConnector buildRootConnector(RandomSource random, Segment seg,
            GobletTree a, GobletTree b) {
        double sA = a.sNorm(), sB = b.sNorm();
        int yA = a.wallY(), yB = b.wallY();
        int side = a.side();
        // Sample the rim between anchors so the connector hugs the cavity wall; density scales with span.
        int steps = Math.max(2, (int) Math.ceil(Math.abs(sB - sA) / 0.03));
        // One sample per 0.03 of sNorm and at least 2 steps, e.g. a 0.2 gap gives ceil(6.67) = 7
        // steps and 8 points.
        double[][] points = new double[steps + 1][3];
        // One seed per connector, so its wobble is fixed across chunks yet differs between
        // connectors.
        long sagSeed = random.nextLong();
        for (int i = 0; i <= steps; i++) {
            double f = (double) i / steps;
            double sNorm = sA + (sB - sA) * f;
            // Height is interpolated and rounded, so the wall solve works on whole layers.
            int y = (int) Math.round(yA + (yB - yA) * f);
            double[] xz = solveWallPoint(seg, y, sNorm, side);
            // Parabolic dip between the anchors.
            double sag = 6.0 * f * (1.0 - f);
            // Weak jitter so adjacent connectors don't run identically.
            double wobbleX = smoothNoise3D(xz[0], y, xz[1], sagSeed, 5.0) * 0.6;
            double wobbleZ = smoothNoise3D(xz[0], y, xz[1], sagSeed ^ 0x9E3779B9L, 5.0) * 0.6;
            points[i][0] = xz[0] + wobbleX;
            // Sag lowers the point; 6·f·(1 - f) is 0 at both anchors and 1.5 blocks at the middle.
            points[i][1] = y - sag;
            points[i][2] = xz[1] + wobbleZ;
        }
        // 1.4 ± 0.3, so the radius lies in 1.1..1.7 blocks.
        double radius = 1.4 + (random.nextDouble() - 0.5) * 0.6;
        return new RootConnector(points, Math.max(0.6, radius));
    }

    /** Rim point {@code [x, z]} at the given height and along-axis position. */
    private static double[] solveWallPoint(Segment seg, int y, double sNorm, int side) {
        // Same fixed-point wall solve as buildGobletTrees, at a given height; heights outside the
        // segment use its top or bottom layer.
        int layer = clampInt(seg.origin.getY() - y, 0, seg.depth - 1);
        LayerShape ls = layerShape(seg, layer);
        double localA = sNorm * ls.halfLength;
        double effectiveHalfWidth = ls.halfWidth * widthPulse(seg, sNorm, ls.t);
        double absB = effectiveHalfWidth * Math.sqrt(Math.max(0.04, 1.0 - sNorm * sNorm));
        // Twelve damped steps toward b = W·sqrt(m² - s²), where the carve boundary lies.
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
        // Same clamped layer and wall solve as solveWallPoint before the outward push.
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
        double bedrockBlend = y <= -63 ? 1.0 : clamp(1.0 - (y - -63) / 10.0, 0.0, 1.0);
        // Blend is 0 at y ≥ -53 and 1 at y ≤ -63, linear between; e.g. y = -58 gives 0.5 and
        // halves the roughness push.
        double avgRoughness = 0.07250000000000001 * (1.0 - bedrockBlend);
        double crumbleOffset = y > -63 ? 0.045 : 0.0;
        // At y = 0 the factor is 1 + 0.0725 + 0.045 = 1.1175, so a 20-block half width becomes
        // 22.35.
        absB *= 1.0 + avgRoughness + crumbleOffset;
        double localB = side * absB;
        double cosO = Math.cos(seg.orientationAngle);
        double sinO = Math.sin(seg.orientationAngle);
        double x = ls.centerX + localA * cosO - localB * sinO;
        double z = ls.centerZ + localA * sinO + localB * cosO;
        // absB is returned so callers also get the pushed half width.
        return new double[]{x, z, absB};
    }

    private static int clampInt(int v, int min, int max) {
        // Returns min when v < min, otherwise the smaller of v and max.
        return v < min ? min : Math.min(v, max);
    }

    /**
     * Folds seed and cell into one long with two multiply-add steps, then three shift-xor and
     * multiply rounds spread every input bit across the result, so adjacent cells get unrelated
     * random streams.
     */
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
        // Per-layer seed from the origin position and the layer index; layerShape reseeds from it
        // on every call, so a layer's jitter and wobble are the same in every chunk and for every
        // caller.
        return origin.asLong() * 31L + layer;
    }

    /** Chunk-interception check — true if this parameter set's XZ extents reach the chunk. */
    boolean mightAffect(ChunkPos chunkPos) {
        // Inclusive chunk box, so chunks on the box edge count as affected.
        return chunkPos.x() >= minChunkX && chunkPos.x() <= maxChunkX
                && chunkPos.z() >= minChunkZ && chunkPos.z() <= maxChunkZ;
    }

    /** Carve this parameter set's main and every branch into the chunk being generated. */
    void carveChunk(WorldGenLevel level, ChunkPos chunkPos) {
        // Each segment is tested against its own box first, so a chunk inside the union but
        // outside one segment's box skips that segment.
        if (main.mightAffect(chunkPos)) carveSegment(level, main, chunkPos);
        for (Segment branch : branches) {
            if (branch.mightAffect(chunkPos)) carveSegment(level, branch, chunkPos);
        }
    }

    /**
     * For each ledge, giant ledge and bridge of a segment that passes a seeded chance gate, tries
     * a few anchor points, scans a short column for the surface and asks LedgeStructureFeature to
     * place a house there. Only the chunk containing an anchor column handles it, and hollow
     * variants get no houses.
     */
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
            // The seed depends only on the ledge and the segment, not the chunk, so every chunk
            // agrees on which ledges pass the 55% gate.
            long ledgeSeed = (long)(lg.sCenter * 10000) ^ (lg.yCenter * 31) ^ seg.roughnessSeed;
            if (Math.abs(ledgeSeed) % 100 < 55L) {
                int layer = seg.origin.getY() - lg.yCenter;
                // Ledges above or below the segment's layers are skipped.
                if (layer < 0 || layer >= seg.depth) continue;
                LayerShape ls = layerShape(seg, layer);
                // Candidates in try order: the ledge center, then 40% of the ledge half length
                // either way along the axis.
                double[] aOffsets = {0.0, -lg.sHalfLength * 0.4, lg.sHalfLength * 0.4};
                for (double offsetA : aOffsets) {
                    double localA = lg.sCenter * ls.halfLength + offsetA;
                    // sNorm uses the layer half length and is clamped, the same way carveLayer
                    // computes it.
                    double sNorm = clamp(localA / Math.max(1.0, ls.halfLength), -1.0, 1.0);
                    // Apply the same width-variation pulse the carve uses, so the house anchor
                    // sits inside the actual cavity at this sNorm.
                    double effectiveHalfWidth = ls.halfWidth * widthPulse(seg, sNorm, ls.t);
                    double wallB = lg.side * effectiveHalfWidth;
                    // The anchor is pulled inward from the plain ellipse wall by 40% of the ledge
                    // reach, e.g. a 30-block half width and 10-block reach give |b| = 26; the
                    // harmonics are not applied here.
                    double localB = lg.side * (Math.abs(wallB) - lg.reachWidth * 0.4);
                    double dx = localA * cosO - localB * sinO;
                    double dz = localA * sinO + localB * cosO;
                    int worldX = (int) Math.round(ls.centerX + dx);
                    int worldZ = (int) Math.round(ls.centerZ + dz);
                    // Only the chunk that holds the anchor column tries it, so neighboring chunks
                    // do not repeat the attempt.
                    if (worldX < chunkMinX || worldX > chunkMaxX || worldZ < chunkMinZ || worldZ > chunkMaxZ) continue;
                    // Scan the column from yCenter+4 down to yCenter-4 to find the ledge surface.
                    BlockPos surfacePos = null;
                    // The first hit from the top wins, so a higher surface beats a lower one; no
                    // hit means no house at this candidate.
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
                        // Mixing in the offset's bits gives each candidate point its own fixed
                        // stream.
                        RandomSource random = RandomSource.create(ledgeSeed ^ Double.doubleToLongBits(offsetA));
                        boolean placed = LedgeStructureFeature.placeStructure(level, random, surfacePos, lg.side, lg.reachWidth, false);
                        // One house per regular ledge: the first successful placement ends its
                        // candidate loop.
                        if (placed) break;
                    }
                }
            }
        }
        // Giant-ledge houses: up to two placements per giant ledge.
        if (seg.giantLedges != null) {
            for (RiftGiantLedge gl : seg.giantLedges) {
                if (gl.variant == RiftLedge.Variant.HOLLOW) continue; // hollow mouths are pure natural structure
                // Giant ledges key on yTop rather than yCenter and pass an 80% gate.
                long glSeed = (long)(gl.sCenter * 10000) ^ (gl.yTop * 31) ^ seg.roughnessSeed;
                if (Math.abs(glSeed) % 100 < 80L) {
                int layer = seg.origin.getY() - gl.yTop;
                if (layer < 0 || layer >= seg.depth) continue;
                LayerShape ls = layerShape(seg, layer);
                // Side candidates are tried before the center.
                double[] aOffsets = {-gl.sHalfLength * 0.35, gl.sHalfLength * 0.35, 0.0};
                // Counts successful houses on this giant ledge; two end its candidate loop.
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
            // Differs from the ledge seed by a 37 multiplier and an extra xor constant.
            long bridgeSeed = (long)(br.sCenter * 10000) ^ (br.yCenter * 37) ^ seg.roughnessSeed ^ 0xB4D9E1FL;
            // 60% per-bridge gate.
            if (Math.abs(bridgeSeed) % 100 < 60) {
                int layer = seg.origin.getY() - br.yCenter;
                if (layer < 0 || layer >= seg.depth) continue;
                LayerShape ls = layerShape(seg, layer);
                // Sample 3 offsets along the rift axis — same pattern ledges use.
                double[] aOffsets = {0.0, -br.sHalfWidth * 0.4, br.sHalfWidth * 0.4};
                // Unlike ledges, localB stays 0, so candidates lie on the rift axis itself, offset
                // along it by ±40% of sHalfWidth.
                for (double offsetA : aOffsets) {
                    double localA = br.sCenter * ls.halfLength + offsetA;
                    double dx = localA * cosO;
                    double dz = localA * sinO;
                    int worldX = (int) Math.round(ls.centerX + dx);
                    int worldZ = (int) Math.round(ls.centerZ + dz);
                    if (worldX < chunkMinX || worldX > chunkMaxX || worldZ < chunkMinZ || worldZ > chunkMaxZ) continue;
                    BlockPos surfacePos = null;
                    // Scans 6 above to 2 below the bridge center.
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
                        // Side 0 and the bridge half width take the place of a ledge side and
                        // reach.
                        boolean placed = LedgeStructureFeature.placeStructure(level, random, surfacePos, 0, br.sHalfWidth, false);
                        if (placed) break;
                    }
                }
            }
        }
    }

    /**
     * Runs each segment's decoration passes in this order: goblet trees, root connectors, star
     * lily vines, ledge houses, kapok trees, canopra trees. The return value reports only whether
     * any goblet tree or root connector touched the chunk.
     */
    boolean placeGobletTrees(WorldGenLevel level, ChunkPos chunkPos) {
        boolean any = placeSegmentGobletTrees(level, main, chunkPos);
        any |= placeSegmentRootConnectors(level, main, chunkPos);
        placeVines(level, main, chunkPos);
        placeLedgeHouseStructures(level, main, chunkPos);
        // placeKapokTrees skips anchors that are not air, so anything an earlier pass puts at an
        // anchor suppresses that tree.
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

    /**
     * Grows a kapok tree at each recorded anchor inside this chunk. Anchors are added while
     * carving decorates ledges and bridges, so only those recorded so far are seen; the list lives
     * on the cached segment, so a segment rebuilt after cache eviction starts with an empty list.
     */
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
            // An occupied anchor is skipped.
            if (!level.getBlockState(anchor).isAir()) continue;
            // Position-based seed, so a given anchor always gets the same random stream.
            RandomSource random = RandomSource.create(((long) anchor.getX() * 3129871L)
                    ^ ((long) anchor.getY() * 116391L)
                    ^ ((long) anchor.getZ() * 91811L)
                    ^ seg.roughnessSeed);
            // Height 7..11.
            int height = 7 + random.nextInt(5);
            KapokTreeFeature.generateKapokTreeDirect(level, anchor, random, height);
        }
    }

    /**
     * Rejects canopra spots near the island edge, in a ravine, on a steep cliff, on an outcrop or
     * in a rock pillar, using the same noise seeds as carveLayer's island.
     */
    private static boolean isSuitableIslandTreeSpot(int x, int z, Segment seg, double coreDistIsland,
                                                    double islandRadial, double cosO, double sinO) {
        // The outer 35% of the island radius is ruled out.
        if (islandRadial > 0.65) return false;
        if (isRavineHorizontalPath(x, z, seg.roughnessSeed)) return false;
        double cliffSectorNoise = smoothNoise3D(x, 0, z, seg.roughnessSeed ^ 0xC11FF01L, 38.0);
        if (cliffSectorNoise > 0.16) {
            double cInt = clamp((cliffSectorNoise - 0.16) / 0.35, 0.0, 1.0);
            double cliffDrop = Math.pow(islandRadial, 5.0) * 100.0 * cInt;
            // A cliff drop over 3 blocks rejects the spot, e.g. radial 0.6 at full intensity gives
            // 0.6⁵ × 100 ≈ 7.8.
            if (cliffDrop > 3.0) return false;
        }
        double outcropNoise = smoothNoise3D(x, 0, z, seg.roughnessSeed ^ 0x7C120L, 14.0);
        // Only outcrop noise above 0.35 rejects, while carveLayer starts outcrops at 0.28, so low
        // outcrop edges still pass.
        if (outcropNoise > 0.35) return false;
        // Pillar test 5 blocks above a flat -480 surface.
        if (isInsideRockPillar(x, -475, z, -480.0, seg.roughnessSeed)) return false;
        return true;
    }

    /**
     * Places canopra trees on a 20-block grid over the main segment's bottom island, working out
     * the island surface at each grid target. Every chunk within 22 blocks of a target calls
     * placeDirect with a random seeded from that grid cell, so all of them pass the same inputs.
     */
    private static void placeCanopraTrees(WorldGenLevel level, Segment seg, ChunkPos chunkPos) {

        if (!seg.allowBelowBedrock) return;
        int chunkMinX = chunkPos.getMinBlockX();
        int chunkMaxX = chunkPos.getMaxBlockX();
        int chunkMinZ = chunkPos.getMinBlockZ();
        int chunkMaxZ = chunkPos.getMaxBlockZ();
        // Rotating by -angle with these formulas gives the same local axes as carveLayer: a =
        // dx·cos θ + dz·sin θ, b = -dx·sin θ + dz·cos θ.
        double cosO = Math.cos(-seg.orientationAngle);
        double sinO = Math.sin(-seg.orientationAngle);
        int gridSpacing = 20;
        // Grid cells are padded by 24 blocks so targets just outside the chunk are still visited.
        int minCellX = Math.floorDiv(chunkMinX - 24, gridSpacing);
        int maxCellX = Math.floorDiv(chunkMaxX + 24, gridSpacing);
        int minCellZ = Math.floorDiv(chunkMinZ - 24, gridSpacing);
        int maxCellZ = Math.floorDiv(chunkMaxZ + 24, gridSpacing);
        for (int cx = minCellX; cx <= maxCellX; cx++) {
            for (int cz = minCellZ; cz <= maxCellZ; cz++) {
                long treeHash = ((long) cx * 987123654L
                               + (long) cz * 741258963L
                               + (seg.roughnessSeed ^ 0xCA7701L));
                // Target offset 2..18 inside its 20-block cell, from two hash draws.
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
            level.setBlock(vPos, vineState, Block.UPDATE_CLIENTS);
        }
    }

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
                            level.setBlock(blockPos, Blocks.WATER.defaultBlockState(), Block.UPDATE_CLIENTS);
                            continue;
                        }

                        // Rocky arches: -1 is the water-filled opening, 1 is the arch rock
                        int archState = checkRockyArch(x, y, z, islandSurfaceY, seg.roughnessSeed);
                        if (archState == -1) {
                            level.setBlock(blockPos, Blocks.WATER.defaultBlockState(), Block.UPDATE_CLIENTS);
                            continue;
                        } else if (archState == 1) {
                            level.setBlock(blockPos, ModBlocks.TRENCH_STONE.get().defaultBlockState(), Block.UPDATE_CLIENTS);
                            continue;
                        }

                        // Rock pillars
                        if (isInsideRockPillar(x, y, z, islandSurfaceY, seg.roughnessSeed)) {
                            level.setBlock(blockPos, ModBlocks.TRENCH_STONE.get().defaultBlockState(), Block.UPDATE_CLIENTS);
                            continue;
                        }

                        if (y <= islandSurfaceY) {
                            // Sand is 2 or 3 layers thick depending on noise
                            double sandNoise = smoothNoise3D(x, 0.0, z, seg.roughnessSeed ^ 0x5a4d5L, 6.0);
                            int sandThickness = sandNoise > 0.1 ? 3 : 2;

                            // Outcrops and cliffs stay bare rock; elsewhere the top layers are sand
                            if (!isOutcrop && !isCliff && y >= islandSurfaceY - sandThickness + 0.001) {
                                level.setBlock(blockPos, ModBlocks.TRENCH_SAND.get().defaultBlockState(), Block.UPDATE_CLIENTS);
                            } else {
                                level.setBlock(blockPos, pickWallRock(x, y, z, seg.roughnessSeed ^ 0xc0ffeeL), Block.UPDATE_CLIENTS);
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
                            level.setBlock(blockPos, bottomFill, Block.UPDATE_CLIENTS);
                        } else if (y <= -350) {
                            level.setBlock(blockPos, Blocks.WATER.defaultBlockState(), Block.UPDATE_CLIENTS);
                        } else {
                            BlockState existing = level.getBlockState(blockPos);
                            if (isCarveReplaceable(existing)) {
                                level.setBlock(blockPos, Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS);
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
                                level.setBlock(blockPos, Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS);
                                // Remove foliage left floating above the carved block
                                cleanUpFloatingFoliageAbove(level, blockPos);
                            }
                        } else if (bedrockBlend > 0.0) {
                            double blendNoise = (smoothNoise3D(x, y, z, seg.roughnessSeed ^ 0x5a11d5701105eedL, 6.0) + 1.0) * 0.5;
                            if (blendNoise < bedrockBlend) {
                                level.setBlock(blockPos, pickWallRock(x, y, z, seg.roughnessSeed ^ 0xc0ffee77b0b0b0b0L), Block.UPDATE_CLIENTS);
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
                                    level.setBlock(blockPos, Blocks.WATER.defaultBlockState(), Block.UPDATE_CLIENTS);
                                } else {
                                    BlockState existing = level.getBlockState(blockPos);
                                    if (isCarveReplaceable(existing)) {
                                        level.setBlock(blockPos, Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS);
                                        // Remove foliage left floating above the carved block
                                        cleanUpFloatingFoliageAbove(level, blockPos);
                                    }
                                }
                            } else {
                                level.setBlock(blockPos, pickWallRock(x, y, z, seg.roughnessSeed ^ 0xc0ffee77b0b0b0b0L), Block.UPDATE_CLIENTS);
                            }
                        } else if (coreDistOuter <= mBedrockSq) {
                            level.setBlock(blockPos, Blocks.BEDROCK.defaultBlockState(), Block.UPDATE_CLIENTS);
                        }
                    }
                }
            }
        }
    }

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
                level.setBlock(mutPos, Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS);
            } else {
                // If we hit solid terrain (like dirt, stone), leave it alone and exit
                break;
            }
        }
    }

    private static boolean isFloatingFoliageOrPlant(BlockState state) {
        if (state == null || state.isAir()) return false;
        Block block = state.getBlock();
        return block instanceof BushBlock
                || block instanceof DoublePlantBlock
                || block instanceof LeavesBlock
                || block instanceof VineBlock
                || block instanceof CaveVines
                || block instanceof CaveVinesPlantBlock
                || block instanceof MultifaceBlock
                || block instanceof CarpetBlock
                || block instanceof MossyCarpetBlock
                || block instanceof HangingMossBlock
                || block instanceof SnowLayerBlock
                || block instanceof SugarCaneBlock
                || block instanceof CactusBlock
                || block instanceof BambooStalkBlock
                || block instanceof BambooSaplingBlock
                || block == Blocks.LILY_PAD
                || block instanceof GrowingPlantBlock
                || block instanceof GrowingPlantHeadBlock
                || block instanceof GrowingPlantBodyBlock
                || state.is(BlockTags.FLOWERS)
                || state.is(BlockTags.LEAVES)
                || state.is(BlockTags.SAPLINGS)
                || state.is(BlockTags.CROPS)
                || state.is(BlockTags.LOGS)
                || state.is(BlockTags.REPLACEABLE)
                || state.is(BlockTags.REPLACEABLE_BY_TREES)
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
                                level.setBlock(blockPos, Blocks.SAND.defaultBlockState(), Block.UPDATE_CLIENTS);
                            } else if (pathNoise < 0.2) {
                                level.setBlock(blockPos, Blocks.MUD.defaultBlockState(), Block.UPDATE_CLIENTS);
                            } else {
                                level.setBlock(blockPos, Blocks.DIRT.defaultBlockState(), Block.UPDATE_CLIENTS);
                            }
                            BlockPos waterPos = blockPos.above();
                            if (RiftGiantLedge.isInsideHollowBasin(gl, localA, localB, x, y + 1, z, halfLength, effectiveHalfWidth)) {
                                level.setBlock(waterPos, Blocks.WATER.defaultBlockState(), Block.UPDATE_CLIENTS);
                                RandomSource aquaRandom = RandomSource.create((long) x * 8831L ^ (long) y * 1307L ^ (long) z * 9191L ^ seg.roughnessSeed);
                                float roll = aquaRandom.nextFloat();
                                if (roll < 0.05F) {
                                    placeForestRock(level, waterPos, aquaRandom);
                                } else if (roll < 0.45F) {
                                    boolean isTwoWaterBlocksDeep = RiftGiantLedge.isInsideHollowBasin(gl, localA, localB, x, y + 2, z, halfLength, effectiveHalfWidth);
                                    if (isTwoWaterBlocksDeep && aquaRandom.nextFloat() < 0.35F) {
                                        level.setBlock(waterPos, Blocks.TALL_SEAGRASS.defaultBlockState().setValue(TallSeagrassBlock.HALF, DoubleBlockHalf.LOWER), Block.UPDATE_CLIENTS);
                                        level.setBlock(waterPos.above(), Blocks.TALL_SEAGRASS.defaultBlockState().setValue(TallSeagrassBlock.HALF, DoubleBlockHalf.UPPER), Block.UPDATE_CLIENTS);
                                    } else {
                                        level.setBlock(waterPos, Blocks.SEAGRASS.defaultBlockState(), Block.UPDATE_CLIENTS);
                                    }
                                } else if (roll < 0.54F) {
                                    int pickles = 1 + aquaRandom.nextInt(4);
                                    level.setBlock(waterPos, Blocks.SEA_PICKLE.defaultBlockState().setValue(SeaPickleBlock.PICKLES, pickles).setValue(SeaPickleBlock.WATERLOGGED, true), Block.UPDATE_CLIENTS);
                                } else if (roll < 0.62F) {
                                    boolean isTwoWaterBlocksDeep = RiftGiantLedge.isInsideHollowBasin(gl, localA, localB, x, y + 2, z, halfLength, effectiveHalfWidth);
                                    if (isTwoWaterBlocksDeep) {
                                        level.setBlock(waterPos, Blocks.KELP_PLANT.defaultBlockState(), Block.UPDATE_CLIENTS);
                                        level.setBlock(waterPos.above(), Blocks.KELP.defaultBlockState().setValue(KelpBlock.AGE, aquaRandom.nextInt(20)), Block.UPDATE_CLIENTS);
                                    } else {
                                        level.setBlock(waterPos, Blocks.KELP.defaultBlockState().setValue(KelpBlock.AGE, aquaRandom.nextInt(25)), Block.UPDATE_CLIENTS);
                                    }
                                }
                            }
                        } else if (!level.getBlockState(blockPos).is(Blocks.TALL_SEAGRASS) && !level.getBlockState(blockPos).is(Blocks.KELP)
                                && !level.getBlockState(blockPos).is(Blocks.SEAGRASS) && !level.getBlockState(blockPos).is(Blocks.SEA_PICKLE)
                                && !level.getBlockState(blockPos).is(Blocks.KELP_PLANT)) {
                            level.setBlock(blockPos, Blocks.WATER.defaultBlockState(), Block.UPDATE_CLIENTS);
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
                            level.setBlock(blockPos, Blocks.MUD.defaultBlockState(), Block.UPDATE_CLIENTS);
                            int caneHeight = 1 + wallRandom.nextInt(3);
                            for (int h = 0; h < caneHeight; ++h) {
                                BlockPos canePos = topPos.above(h);
                                if (!level.getBlockState(canePos).isAir()) break;
                                boolean isTop = (h == caneHeight - 1);
                                BlockState caneState = ModBlocks.PURPLE_SUGAR_CANE.get().defaultBlockState().setValue(PurpleSugarCaneBlock.TOP, isTop);
                                level.setBlock(canePos, caneState, Block.UPDATE_CLIENTS);
                            }
                        } else {
                            level.setBlock(blockPos, Blocks.CLAY.defaultBlockState(), Block.UPDATE_CLIENTS);
                            if (level.getBlockState(topPos).isAir()) {
                                float fRoll = wallRandom.nextFloat();
                                if (fRoll < 0.35F) {
                                    level.setBlock(topPos, Blocks.SHORT_GRASS.defaultBlockState(), Block.UPDATE_CLIENTS);
                                } else if (fRoll < 0.60F) {
                                    level.setBlock(topPos, ModBlocks.SHORT_DAZE.get().defaultBlockState(), Block.UPDATE_CLIENTS);
                                } else if (fRoll < 0.75F) {
                                    level.setBlock(topPos, ModBlocks.STAR_LILY.get().defaultBlockState().setValue(StarLilyBlock.AMOUNT, 1 + wallRandom.nextInt(2)), Block.UPDATE_CLIENTS);
                                }
                            }
                        }
                    } else if (RiftBridge.isHollowFloor(br, localA, localB, x, y, z, halfLength, effectiveHalfWidth)) {
                        double pathNoise = smoothNoise3D(x, y, z, seg.roughnessSeed ^ 0x4F0C45L, 0.22);
                        if (pathNoise < -0.25) {
                            level.setBlock(blockPos, Blocks.SAND.defaultBlockState(), Block.UPDATE_CLIENTS);
                        } else if (pathNoise < 0.2) {
                            level.setBlock(blockPos, Blocks.MUD.defaultBlockState(), Block.UPDATE_CLIENTS);
                        } else {
                            level.setBlock(blockPos, Blocks.DIRT.defaultBlockState(), Block.UPDATE_CLIENTS);
                        }
                        BlockPos waterPos = blockPos.above();
                        if (RiftBridge.isInsideHollowBasin(br, localA, localB, x, y + 1, z, halfLength, effectiveHalfWidth)) {
                            level.setBlock(waterPos, Blocks.WATER.defaultBlockState(), Block.UPDATE_CLIENTS);
                            RandomSource aquaRandom = RandomSource.create((long) x * 8831L ^ (long) y * 1307L ^ (long) z * 9191L ^ seg.roughnessSeed);
                            float roll = aquaRandom.nextFloat();
                            if (roll < 0.05F) {
                                placeForestRock(level, waterPos, aquaRandom);
                            } else if (roll < 0.45F) {
                                level.setBlock(waterPos, Blocks.SEAGRASS.defaultBlockState(), Block.UPDATE_CLIENTS);
                            } else if (roll < 0.55F) {
                                int pickles = 1 + aquaRandom.nextInt(4);
                                level.setBlock(waterPos, Blocks.SEA_PICKLE.defaultBlockState().setValue(SeaPickleBlock.PICKLES, pickles).setValue(SeaPickleBlock.WATERLOGGED, true), Block.UPDATE_CLIENTS);
                            } else if (roll < 0.65F) {
                                level.setBlock(waterPos, Blocks.KELP.defaultBlockState().setValue(KelpBlock.AGE, aquaRandom.nextInt(25)), Block.UPDATE_CLIENTS);
                            }
                        }
                    } else {
                        if (!level.getBlockState(blockPos).is(Blocks.TALL_SEAGRASS) && !level.getBlockState(blockPos).is(Blocks.KELP)
                                && !level.getBlockState(blockPos).is(Blocks.SEAGRASS) && !level.getBlockState(blockPos).is(Blocks.SEA_PICKLE)) {
                            level.setBlock(blockPos, Blocks.WATER.defaultBlockState(), Block.UPDATE_CLIENTS);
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

    private static void applyBridgeDecoration(WorldGenLevel level, BlockPos pos, Segment seg,
                                              int localX, int localY, int localZ, RiftLedge.Variant variant,
                                              boolean isTop, boolean isBottom,
                                              RiftBridge br, double a, double b, double halfWidth, double outwardOffset) {
        // 윗면/벽/아랫면 각각에 대해 표면 블록/식생을 도입
        long hh = (((long) localX) * 3129871L) ^ (((long) localY) * 116391L) ^ (((long) localZ) * 91811L) ^ seg.roughnessSeed;
        RandomSource rnd = RandomSource.create(hh);

        // Top: establish base surface block
        if (isTop) {
            if (br.variant == RiftLedge.Variant.HOLLOW && RiftBridge.isHollowRim(br, a, b, localX, localY, localZ, halfWidth, outwardOffset)) {
                // Rim is mud
                level.setBlock(pos, Blocks.MUD.defaultBlockState(), Block.UPDATE_CLIENTS);
                BlockPos above = pos.above();
                if (level.getBlockState(above).isAir() && rnd.nextFloat() < 0.30f) {
                    // Place a 1-4 high cane stack
                    int h = 1 + rnd.nextInt(4);
                    for (int i = 0; i < h; i++) {
                        BlockPos p = above.above(i);
                        if (!level.getBlockState(p).isAir()){
                            break;//stop at the first non-air block
                        } 
                        boolean isTopCane = (i == h - 1);
                        BlockState st = ModBlocks.PURPLE_SUGAR_CANE.get().defaultBlockState().setValue(PurpleSugarCaneBlock.TOP, isTopCane);
                        level.setBlock(p, st, Block.UPDATE_CLIENTS);
                    }
                }
            } else 
            // Biome-aware surface placement for MOSS_DAZE: use wild moss blocks
            if (variant == RiftLedge.Variant.MOSS_DAZE || variant == RiftLedge.Variant.HOLLOW) {
                level.setBlock(pos, ModBlocks.WILD_MOSS_BLOCK.get().defaultBlockState(), Block.UPDATE_CLIENTS);
            } else if (variant == RiftLedge.Variant.ROOTSHROOM_FOREST) {
                // 숲 입구 분위기: 이끼/풀/포드졸 혼합으로 지형 변형감 부여
                double n = smoothNoise3D(localX, localY, localZ, seg.roughnessSeed ^ 0x90d201L, 0.18);
                if (n > 0.10) {
                    level.setBlock(pos, Blocks.PODZOL.defaultBlockState(), Block.UPDATE_CLIENTS);
                } else if (rnd.nextBoolean()) {
                    level.setBlock(pos, Blocks.MOSS_BLOCK.defaultBlockState(), Block.UPDATE_CLIENTS);
                } else {
                    level.setBlock(pos, Blocks.GRASS_BLOCK.defaultBlockState(), Block.UPDATE_CLIENTS);
                }
            } else if (rnd.nextBoolean()) {
                level.setBlock(pos, ModBlocks.WILD_MOSS_BLOCK.get().defaultBlockState(), Block.UPDATE_CLIENTS);
            } else {
                level.setBlock(pos, Blocks.GRASS_BLOCK.defaultBlockState(), Block.UPDATE_CLIENTS);
            }

        } else {
            // Sides/Bottom: wall rock
            level.setBlock(pos, pickWallRock(localX, localY, localZ, seg.roughnessSeed ^ 0xBF1D6E7L), Block.UPDATE_CLIENTS);
        }
        // Surface decorations (on top face)
        if (isTop) {
            BlockPos above = pos.above();
            if (level.getBlockState(above).isAir()) {

                // Rare small ancient rock mound on surface (forest-entry feel)
                if (rnd.nextFloat() < 0.02f) {
                    placeForestRock(level, above, rnd);
                }

                // Per-variant plants, flowers and carpets, where no rock took the spot
                if (level.getBlockState(above).isAir()) switch (variant) {
                    case ROOTSHROOM_FOREST -> {
                        if (rnd.nextFloat() < 0.10f) { placeForestFlowers(level, above, rnd); }
                    }
                    case STARLILY -> {
                        // 1) 풀
                        if (rnd.nextFloat() < 0.18f) {
                            level.setBlock(above, Blocks.SHORT_GRASS.defaultBlockState(), Block.UPDATE_CLIENTS);
                        } else if (rnd.nextFloat() < 0.15f) {
                            // 2) 숲 꽃 소량
                            placeForestFlowers(level, above, rnd);
                        } else {
                            int amount = 1 + rnd.nextInt(3); // 1~3 별꽃
                            BlockState carpet = ModBlocks.STAR_LILY.get().defaultBlockState()
                                    .setValue(StarLilyBlock.AMOUNT, amount)
                                    .setValue(FlowerBedBlock.FACING, Direction.Plane.HORIZONTAL.getRandomDirection(rnd));
                            level.setBlock(above, carpet, Block.UPDATE_CLIENTS);
                        }
                    }
                    case MOSS_DAZE, HOLLOW -> {
                        float rsel = rnd.nextFloat();
                        if (rsel < 0.30f) {
                            if (rnd.nextFloat() < 0.25f && level.getBlockState(above.above()).isAir()) {
                                DoublePlantBlock.placeAt(level, Blocks.TALL_GRASS.defaultBlockState(), above, Block.UPDATE_CLIENTS);
                            } else {
                                level.setBlock(above, Blocks.SHORT_GRASS.defaultBlockState(), Block.UPDATE_CLIENTS);
                            }
                        } else if (rsel < 0.42f) {
                            // 가끔 TALL_DAZE, 나머지는 SHORT_DAZE
                            if (rnd.nextFloat() < 0.30f && level.getBlockState(above.above()).isAir()) {
                                DoublePlantBlock.placeAt(level, ModBlocks.TALL_DAZE.get().defaultBlockState(), above, Block.UPDATE_CLIENTS);
                            } else {
                                level.setBlock(above, ModBlocks.SHORT_DAZE.get().defaultBlockState(), Block.UPDATE_CLIENTS);
                            }
                        } else if (rsel < 0.57f) {
                            // 숲 꽃 소량
                            placeForestFlowers(level, above, rnd);
                        } else if (rsel < 0.70f) {
                            // STAR_LILY 별꽃(1..2)
                            int amount = 1 + rnd.nextInt(2);
                            BlockState carpet = ModBlocks.STAR_LILY.get().defaultBlockState()
                                    .setValue(StarLilyBlock.AMOUNT, amount)
                                    .setValue(FlowerBedBlock.FACING, Direction.Plane.HORIZONTAL.getRandomDirection(rnd));
                            level.setBlock(above, carpet, Block.UPDATE_CLIENTS);
                        } else if (rsel < 0.88f) {
                            // 이끼 카펫: 옆 벽 접촉에 따라 벽면 설치
                            placeMossCarpet(level, above, /*isDead*/false, rnd);
                        }
                    }
                    case CLOUDBERRY -> {
                        // Cloudberry: 중앙→가장자리 거리 기반 베리 확률
                        double dsNorm = Math.abs(a - (br.sCenter * halfWidth)) / Math.max(1.0, br.sHalfWidth); // 0 center → 1 edge
                        if (dsNorm < 0.40 && rnd.nextFloat() < 0.65f) {
                            // 종 선택을 결정론적으로 처리(브리지 중심/높이 해시 기반)
                            long hash = (((long) (br.sCenter * 100.0)) ^ localY ^ seg.roughnessSeed);
                            boolean isWhite = (hash & 1L) == 0L;
                            int age = rnd.nextInt(4); // 0..3
                            if (isWhite) {
                                level.setBlock(above, ModBlocks.WHITE_CURRANT_BERRY_BUSH.get()
                                        .defaultBlockState()
                                        .setValue(SweetBerryBushBlock.AGE, age), Block.UPDATE_CLIENTS);
                            } else {
                                level.setBlock(above, Blocks.SWEET_BERRY_BUSH.defaultBlockState()
                                        .setValue(SweetBerryBushBlock.AGE, age), Block.UPDATE_CLIENTS);
                            }
                        } else {
                            float rsel = rnd.nextFloat();
                            if (rsel < 0.30f) {
                                level.setBlock(above, Blocks.SHORT_GRASS.defaultBlockState(), Block.UPDATE_CLIENTS);
                            } else if (rsel < 0.44f) {
                                level.setBlock(above, ModBlocks.SHORT_DAZE.get().defaultBlockState(), Block.UPDATE_CLIENTS);
                            } else if (rsel < 0.59f) {
                                // 숲 꽃 소량
                                placeForestFlowers(level, above, rnd);
                            } else if (rsel < 0.72f) {
                                // STAR_LILY 별꽃(1..2)
                                int amount = 1 + rnd.nextInt(2);
                                BlockState carpet = ModBlocks.STAR_LILY.get().defaultBlockState()
                                        .setValue(StarLilyBlock.AMOUNT, amount)
                                        .setValue(FlowerBedBlock.FACING, Direction.Plane.HORIZONTAL.getRandomDirection(rnd));
                                level.setBlock(above, carpet, Block.UPDATE_CLIENTS);
                            } else if (rsel < 0.88f) {
                                // 이끼 카펫: 옆 벽 접촉에 따라 벽면 설치
                                placeMossCarpet(level, above, /*isDead*/false, rnd);
                            }
                        }
                    }
                    default -> {
                    }
                }
            }
        }

        // Bottom: hanging growths under a sturdy ceiling; Hollow also marks kapok anchors
        if (isBottom) {
            BlockState stVals = level.getBlockState(pos); 
            boolean canHang = isSturdySolidRock(stVals, level, pos, Direction.DOWN);

            // Bottom hanging decorations
            float rb2 = rnd.nextFloat();

            switch (variant) {
                case STARLILY -> {
                    // 3..8 길이의 HANGING_STAR_LILY, 마디마다 꽃 여부 무작위
                    if (canHang && rb2 < 0.60f) {
                        int len = 3 + rnd.nextInt(6);
                        for (int i = 1; i <= len; i++) {
                            BlockPos hp = pos.below(i);
                            BlockState hst = level.getBlockState(hp);
                            if (hst.isAir() || isCarveReplaceable(hst)) {
                                boolean hasFlowers = rnd.nextBoolean();
                                boolean tip = (i == len);
                                BlockState vine = (tip ? ModBlocks.HANGING_STAR_LILY.get() : ModBlocks.HANGING_STAR_LILY_PLANT.get()).defaultBlockState()
                                        .setValue(CaveVines.BERRIES, hasFlowers);
                                level.setBlock(hp, vine, Block.UPDATE_CLIENTS);
                            } else {
                                break;
                            }
                        }
                    }
                }
                case CLOUDBERRY -> {
                    // Distribute only under ceiling
                    if (canHang && rb2 < 0.6f) {
                        int len = 2 + rnd.nextInt(5);
                        for (int i = 1; i <= len; i++) {
                            BlockPos hp = pos.below(i);
                            BlockState hst = level.getBlockState(hp);
                            if (hst.isAir() || isCarveReplaceable(hst)) {
                                boolean tip = (i == len);
                                BlockState vine = (tip ? ModBlocks.CLOUDBERRY_VINES.get() : ModBlocks.CLOUDBERRY_VINES_PLANT.get()).defaultBlockState()
                                        .setValue(CaveVines.BERRIES, rnd.nextBoolean());
                                level.setBlock(hp, vine, Block.UPDATE_CLIENTS);
                            } else {
                                break;
                            }
                        }
                    }
                }
                case MOSS_DAZE , HOLLOW-> {
                    if (canHang && rb2 < 0.5f) {
                        int len = 1 + rnd.nextInt(5);
                        for (int i = 1; i <= len; i++) {
                            BlockPos hp = pos.below(i);
                            BlockState hst = level.getBlockState(hp);
                            if (hst.isAir() || isCarveReplaceable(hst)) {
                                BlockState hmoss = ModBlocks.WILD_HANGING_MOSS.get().defaultBlockState()
                                        .setValue(HangingMossBlock.TIP, i == len);
                                level.setBlock(hp, hmoss, Block.UPDATE_CLIENTS);
                            } else {
                                break;
                            }
                        }
                    }
                    // 중앙 띠 아래에서 8칸 주기로 카포크 앵커 등록
                    if (br != null && br.variant == RiftLedge.Variant.HOLLOW) {
                        long bInt = Math.round(b);
                        long aInt = Math.round(a - br.sCenter * halfWidth);
                        if (Math.abs(aInt) <= 2 && Math.abs(bInt) % 8 == 0) {
                            if (canHang) {
                                BlockPos km = pos.below();
                                long th = (((long) localX) * 3129871L) ^ (((long) localY) * 116391L) ^ (((long) localZ) * 91811L) ^ seg.roughnessSeed;
                                if ((Math.abs(th) % 100 < 65)) seg.kapokAnchors.add(km);
                            }
                        }
                    }
                }
                default -> {
                }

            }
        }
    }

    static private void placeMossCarpet(WorldGenLevel level, BlockPos above, boolean ISDeadMoss, RandomSource rnd) {
        // Wild moss carpet, or pale moss carpet when dead; sides touching a wall get a wall face
        BlockState base = (ISDeadMoss ? Blocks.PALE_MOSS_CARPET : ModBlocks.WILD_MOSS_CARPET.get()).defaultBlockState().setValue(MossyCarpetBlock.BASE, true);
        // 수평 벽면 접촉 시 위 칸도 벽이면 TALL, 아니면 LOW
        for (Direction hdir : Direction.Plane.HORIZONTAL) {
            BlockPos side = above.relative(hdir);
            BlockState bs = level.getBlockState(side);
            if (bs.isSolid() || bs.isFaceSturdy(level, side, hdir.getOpposite())) {
                BlockPos sup = above.above().relative(hdir);
                boolean supportTall = level.getBlockState(sup).isSolid();
                WallSide ws = supportTall ? WallSide.TALL : WallSide.LOW;
                base = base.setValue(WildMossCarpetBlock.getProperty(hdir), ws);
            }
        }
        level.setBlock(above, base, Block.UPDATE_CLIENTS);
    }

    private static final BlockState[] FOREST_FLOWERS = new BlockState[]{
            Blocks.DANDELION.defaultBlockState(),
            Blocks.POPPY.defaultBlockState(),
            Blocks.BLUE_ORCHID.defaultBlockState(),
            Blocks.ALLIUM.defaultBlockState(),
            Blocks.AZURE_BLUET.defaultBlockState(),
            Blocks.RED_TULIP.defaultBlockState(),
            Blocks.ORANGE_TULIP.defaultBlockState(),
            Blocks.WHITE_TULIP.defaultBlockState(),
            Blocks.PINK_TULIP.defaultBlockState(),
            Blocks.OXEYE_DAISY.defaultBlockState(),
            Blocks.CORNFLOWER.defaultBlockState(),
            Blocks.LILY_OF_THE_VALLEY.defaultBlockState()
    };

    private static boolean canForestRockReplace(BlockState st) {
        if (st == null) return true;
        if (st.isAir()) return true;
        // allow replacing water and temporary/decorative plants in the way
        if (st.is(Blocks.WATER) || st.is(Blocks.WATER_CAULDRON)) return true;
        if (isCarveReplaceable(st)) return true;
        Block b = st.getBlock();
        if (b instanceof BushBlock || b instanceof CarpetBlock || b instanceof FlowerBlock || b instanceof DoublePlantBlock) return true;
        if (st.is(BlockTags.FLOWERS) || st.is(BlockTags.SMALL_FLOWERS) || st.is(BlockTags.REPLACEABLE)) return true;
        // do not break solid terrain blocks
        return !st.isSolid();
    }

    private static void placeForestRock(WorldGenLevel level, BlockPos origin, RandomSource rnd) {
        // Rounded footprint + gentle vertical falloff
        int radius = 1 + rnd.nextInt(2); // 1..2
        int height = 1 + rnd.nextInt(2); // 1..2
        BlockState[] palette = new BlockState[]{
                Blocks.MOSSY_COBBLESTONE.defaultBlockState(),
                Blocks.COBBLESTONE.defaultBlockState(),
                Blocks.MOSS_BLOCK.defaultBlockState(),
                Blocks.STONE.defaultBlockState(),
                Blocks.ANDESITE.defaultBlockState()
        };
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dz = -radius; dz <= radius; dz++) {
                for (int dy = 0; dy <= height; dy++) {
                    double distSq = dx * dx + dz * dz + dy * dy * 1.5; // add vertical term
                    if (distSq <= (radius * radius) + rnd.nextDouble() * 0.8) {
                        BlockPos p = origin.offset(dx, dy, dz);
                        BlockState existing = level.getBlockState(p);
                        if (!canForestRockReplace(existing)) continue;
                        BlockState st = palette[rnd.nextInt(palette.length)];
                        level.setBlock(p, st, Block.UPDATE_CLIENTS);
                        // occasional moss/grass speckle
                        BlockPos above = p.above();
                        if (level.getBlockState(above).isAir() && rnd.nextFloat() < 0.35f) {
                            if (rnd.nextBoolean()) level.setBlock(above, Blocks.MOSS_CARPET.defaultBlockState(), Block.UPDATE_CLIENTS);
                            else level.setBlock(above, Blocks.SHORT_GRASS.defaultBlockState(), Block.UPDATE_CLIENTS);
                        }
                    }
                }
            }
        }
    }

    private static void placeForestFlowers(WorldGenLevel level, BlockPos origin, RandomSource rnd) {
        int radius = 1 + rnd.nextInt(2); // 1..2
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dz = -radius; dz <= radius; dz++) {
                if (dx*dx + dz*dz <= radius*radius + 1) {
                    BlockPos p = origin.offset(dx, 0, dz);
                    BlockPos under = p.below();
                    if (level.getBlockState(p).isAir() && level.getBlockState(under).isSolid()) {
                        if (rnd.nextFloat() < 0.65f) {
                            BlockState chosen = FOREST_FLOWERS[rnd.nextInt(FOREST_FLOWERS.length)];
                            level.setBlock(p, chosen, Block.UPDATE_CLIENTS);
                        }
                    }
                }
            }
        }
    }

	private static void applyLedgeDecoration(WorldGenLevel level, BlockPos blockPos, Segment seg,
			int x, int y, int z,
			RiftLedge.Variant variant, boolean isTopSurface, boolean isBottomSurface,
			boolean isOuterEdge, double edgeDistNorm,
			double sCenter, double halfLength, double sHalfLength,
			double localA, RiftGiantLedge gl, double localB, double effectiveHalfWidth) {
		long seedHash = (long) x * 3129871L ^ (long) y * 116391L ^ (long) z * 91811L ^ seg.roughnessSeed;
		RandomSource random = RandomSource.create(seedHash);

		// Dead moss patch on about 18% of ledges
		long ledgeSeed = (long)(sCenter * 1000) ^ seg.roughnessSeed;
		boolean hasDeadMossPatch = Math.abs(ledgeSeed) % 100 < 18;
		boolean isDeadMossPath = false;
		if (hasDeadMossPatch) {
			double patchCenterA = sCenter * halfLength;
			double patchRadius = 4.0;
			double distToPatch = Math.abs(localA - patchCenterA);
			double noiseJitter = smoothNoise3D(x, y, z, seg.roughnessSeed ^ 0xD3AD005L, 0.2) * 2.5;
			if (distToPatch <= patchRadius + noiseJitter && edgeDistNorm >= 0.35) {
				isDeadMossPath = true;
			}
		}

		if (isTopSurface) {
			if (gl != null && gl.variant == RiftLedge.Variant.HOLLOW
					&& RiftGiantLedge.isHollowRim(gl, localA, localB, x, y, z, halfLength, effectiveHalfWidth)) {
				level.setBlock(blockPos, Blocks.MUD.defaultBlockState(), Block.UPDATE_CLIENTS);
				// 25% chance to grow purple sugar cane on the rim
				BlockPos topPos = blockPos.above();
				if (level.getBlockState(topPos).isAir() && random.nextFloat() < 0.25F) {
					int caneHeight = 1 + random.nextInt(4); // 1-4 tall, stops at the first non-air block
					for (int h = 0; h < caneHeight; h++) {
						BlockPos canePos = topPos.above(h);
						if (!level.getBlockState(canePos).isAir()) break;
						boolean isTop = (h == caneHeight - 1);
						BlockState caneState = ModBlocks.PURPLE_SUGAR_CANE.get().defaultBlockState().setValue(PurpleSugarCaneBlock.TOP, isTop);
						level.setBlock(canePos, caneState, Block.UPDATE_CLIENTS);
					}
				}
			} else if (isDeadMossPath) {
				level.setBlock(blockPos, Blocks.PALE_MOSS_BLOCK.defaultBlockState(), Block.UPDATE_CLIENTS);
			} else if (variant == RiftLedge.Variant.MOSS_DAZE || variant == RiftLedge.Variant.HOLLOW) {
				level.setBlock(blockPos, ModBlocks.WILD_MOSS_BLOCK.get().defaultBlockState(), Block.UPDATE_CLIENTS);
			} else if (variant == RiftLedge.Variant.ROOTSHROOM_FOREST) {
				boolean hasStemAbove = level.getBlockState(blockPos.above()).is(ModBlocks.ROOTSHROOM_STEM.get());
				if (!hasStemAbove) {
					double podzolNoise = smoothNoise3D(x, y, z, seg.roughnessSeed ^ 0x90D201L, 0.18);
					if (podzolNoise > 0.1) {
						level.setBlock(blockPos, Blocks.PODZOL.defaultBlockState(), Block.UPDATE_CLIENTS);
					} else if (random.nextBoolean()) {
						level.setBlock(blockPos, Blocks.GRASS_BLOCK.defaultBlockState(), Block.UPDATE_CLIENTS);
					} else {
						level.setBlock(blockPos, Blocks.MOSS_BLOCK.defaultBlockState(), Block.UPDATE_CLIENTS);
					}
				}
			} else {
				if (random.nextBoolean()) {
					level.setBlock(blockPos, ModBlocks.WILD_MOSS_BLOCK.get().defaultBlockState(), Block.UPDATE_CLIENTS);
				} else {
					level.setBlock(blockPos, Blocks.GRASS_BLOCK.defaultBlockState(), Block.UPDATE_CLIENTS);
				}
			}
		} else {
			// Wall cell: occasional moss on the outer edge, otherwise wall rock with its own seed
			if (isOuterEdge && random.nextFloat() < 0.30F) {
				level.setBlock(blockPos, isDeadMossPath
						? Blocks.PALE_MOSS_BLOCK.defaultBlockState()
						: ModBlocks.WILD_MOSS_BLOCK.get().defaultBlockState(), Block.UPDATE_CLIENTS);
			} else {
				level.setBlock(blockPos, pickWallRock(x, y, z, seg.roughnessSeed ^ 0x1E6D6E7L), Block.UPDATE_CLIENTS);
			}
		}

		// Ground decorations above the surface
		if (isTopSurface) {
			BlockPos topPos = blockPos.above();
			BlockState existingAbove = level.getBlockState(topPos);
			if (existingAbove.isAir()) {
				if (random.nextFloat() < 0.020F) {
					placeForestRock(level, topPos, random);
				}
				boolean placedCarpet = false;
				if (isOuterEdge && level.getBlockState(topPos).isAir() && random.nextFloat() < 0.50F) {
					placeMossCarpet(level, topPos, isDeadMossPath, random);
					placedCarpet = true;
				}
				if (!placedCarpet && level.getBlockState(topPos).isAir()) {
					switch (variant) {
						case MOSS_DAZE, HOLLOW -> {
							// Berry bushes near the center, otherwise short grass + daze + flowers + star lilies + moss carpet
							double dsCenterNorm = Math.abs(localA - sCenter * halfLength) / Math.max(1.0, sHalfLength);
							boolean currentOnCenterArc = edgeDistNorm >= 0.30 && edgeDistNorm <= 0.55 && dsCenterNorm < 0.25;
							if (currentOnCenterArc && variant != RiftLedge.Variant.HOLLOW && random.nextFloat() < 0.75F) {
								boolean isWhiteCurrant = (((long) (sCenter * 100) ^ y ^ seg.roughnessSeed) & 1) == 0;
								int stage = random.nextInt(4);
								if (isWhiteCurrant) {
									level.setBlock(topPos, ModBlocks.WHITE_CURRANT_BERRY_BUSH.get().defaultBlockState().setValue(SweetBerryBushBlock.AGE, stage), Block.UPDATE_CLIENTS);
								} else {
									level.setBlock(topPos, Blocks.SWEET_BERRY_BUSH.defaultBlockState().setValue(SweetBerryBushBlock.AGE, stage), Block.UPDATE_CLIENTS);
								}
							} else {
								float roll = random.nextFloat();
								if (roll < 0.30F) {
									if (random.nextFloat() < 0.25F && level.getBlockState(topPos.above()).isAir()) {
										DoublePlantBlock.placeAt(level, Blocks.TALL_GRASS.defaultBlockState(), topPos, Block.UPDATE_CLIENTS);
									} else {
										level.setBlock(topPos, Blocks.SHORT_GRASS.defaultBlockState(), Block.UPDATE_CLIENTS);
									}
								} else if (roll < 0.42F) {
									if (random.nextFloat() < 0.30F && level.getBlockState(topPos.above()).isAir()) {
										DoublePlantBlock.placeAt(level, ModBlocks.TALL_DAZE.get().defaultBlockState(), topPos, Block.UPDATE_CLIENTS);
									} else {
										level.setBlock(topPos, ModBlocks.SHORT_DAZE.get().defaultBlockState(), Block.UPDATE_CLIENTS);
									}
								} else if (roll < 0.57F) {
									placeForestFlowers(level, topPos, random);
								} else if (roll < 0.70F) {
									BlockState lily = ModBlocks.STAR_LILY.get().defaultBlockState()
											.setValue(StarLilyBlock.AMOUNT, 1 + random.nextInt(2))
											.setValue(FlowerBedBlock.FACING, Direction.Plane.HORIZONTAL.getRandomDirection(random));
									level.setBlock(topPos, lily, Block.UPDATE_CLIENTS);
								} else if (roll < 0.88F) {
									placeMossCarpet(level, topPos, isDeadMossPath, random);
								}
							}
						}
						case CLOUDBERRY -> {
							// Berry bushes near the center, otherwise short grass + daze + flowers + star lilies + moss carpet
							double dsCenterNorm = Math.abs(localA - sCenter * halfLength) / Math.max(1.0, sHalfLength);
							boolean currentOnCenterArc = edgeDistNorm >= 0.30 && edgeDistNorm <= 0.55 && dsCenterNorm < 0.25;
							if (currentOnCenterArc && random.nextFloat() < 0.75F) {
								boolean isWhiteCurrant = (((long) (sCenter * 100) ^ y ^ seg.roughnessSeed) & 1) == 0;
								int stage = random.nextInt(4);
								if (isWhiteCurrant) {
									level.setBlock(topPos, ModBlocks.WHITE_CURRANT_BERRY_BUSH.get().defaultBlockState().setValue(SweetBerryBushBlock.AGE, stage), Block.UPDATE_CLIENTS);
								} else {
									level.setBlock(topPos, Blocks.SWEET_BERRY_BUSH.defaultBlockState().setValue(SweetBerryBushBlock.AGE, stage), Block.UPDATE_CLIENTS);
								}
							} else {
								float roll = random.nextFloat();
								if (roll < 0.30F) {
									if (random.nextFloat() < 0.25F && level.getBlockState(topPos.above()).isAir()) {
										DoublePlantBlock.placeAt(level, Blocks.TALL_GRASS.defaultBlockState(), topPos, Block.UPDATE_CLIENTS);
									} else {
										level.setBlock(topPos, Blocks.SHORT_GRASS.defaultBlockState(), Block.UPDATE_CLIENTS);
									}
								} else if (roll < 0.44F) {
									if (random.nextFloat() < 0.30F && level.getBlockState(topPos.above()).isAir()) {
										DoublePlantBlock.placeAt(level, ModBlocks.TALL_DAZE.get().defaultBlockState(), topPos, Block.UPDATE_CLIENTS);
									} else {
										level.setBlock(topPos, ModBlocks.SHORT_DAZE.get().defaultBlockState(), Block.UPDATE_CLIENTS);
									}
								} else if (roll < 0.59F) {
									placeForestFlowers(level, topPos, random);
								} else if (roll < 0.72F) {
									BlockState lily = ModBlocks.STAR_LILY.get().defaultBlockState()
											.setValue(StarLilyBlock.AMOUNT, 1 + random.nextInt(2))
											.setValue(FlowerBedBlock.FACING, Direction.Plane.HORIZONTAL.getRandomDirection(random));
									level.setBlock(topPos, lily, Block.UPDATE_CLIENTS);
								} else if (roll < 0.88F) {
									placeMossCarpet(level, topPos, isDeadMossPath, random);
								}
							}
						}
						case STARLILY -> {
							// Short grass + flowers + star lilies
							if (random.nextFloat() < 0.18F) {
								if (random.nextFloat() < 0.25F && level.getBlockState(topPos.above()).isAir()) {
									DoublePlantBlock.placeAt(level, Blocks.TALL_GRASS.defaultBlockState(), topPos, Block.UPDATE_CLIENTS);
								} else {
									level.setBlock(topPos, Blocks.SHORT_GRASS.defaultBlockState(), Block.UPDATE_CLIENTS);
								}
							} else if (random.nextFloat() < 0.15F) {
								placeForestFlowers(level, topPos, random);
							} else {
								// Star lily amount grows as edge distance falls
								int amount;
								if (edgeDistNorm > 0.75) amount = 1 + random.nextInt(2);
								else if (edgeDistNorm > 0.45) amount = 2 + random.nextInt(2);
								else amount = 3 + random.nextInt(2);
								BlockState lily = ModBlocks.STAR_LILY.get().defaultBlockState()
										.setValue(StarLilyBlock.AMOUNT, amount)
										.setValue(FlowerBedBlock.FACING, Direction.Plane.HORIZONTAL.getRandomDirection(random));
								level.setBlock(topPos, lily, Block.UPDATE_CLIENTS);
							}
						}
						case ROOTSHROOM_FOREST -> {
							RootshroomForestFeature.placeDirect(level, random, topPos, edgeDistNorm, seg.roughnessSeed);
						}
						default -> {}
					}
				}
			}
		}

		// Ceiling hanging decorations
		if (isBottomSurface) {
			BlockState ceilingState = level.getBlockState(blockPos);
			boolean isSturdyCeiling = isSturdySolidRock(ceilingState, level, blockPos, Direction.DOWN);
			float hangRoll = random.nextFloat();
			switch (variant) {
				case MOSS_DAZE, HOLLOW -> {
					// Hanging moss (50% chance)
					if (isSturdyCeiling && hangRoll < 0.50F) {
						int length = 1 + random.nextInt(5);
						for (int i = 1; i <= length; i++) {
							BlockPos hangPos = blockPos.below(i);
							BlockState targetState = level.getBlockState(hangPos);
							if (!targetState.isAir() && !isCarveReplaceable(targetState)) break;
							BlockState mossState = isDeadMossPath
									? Blocks.PALE_HANGING_MOSS.defaultBlockState()
									: ModBlocks.WILD_HANGING_MOSS.get().defaultBlockState();
							mossState = mossState.setValue(HangingMossBlock.TIP, i == length);
							level.setBlock(hangPos, mossState, Block.UPDATE_CLIENTS);
						}
					}

					if (gl != null && variant == RiftLedge.Variant.HOLLOW) {
						// Distance from the wall within the ledge
						double wallB = gl.side * effectiveHalfWidth;
						double distFromWall = gl.side * (wallB - localB);
						
						double lengthNorm = Math.abs(localA - gl.sCenter * halfLength) / Math.max(1.0, gl.sHalfLength);
						double circularProfile = Math.sqrt(Math.max(0.0, 1.0 - lengthNorm * lengthNorm));
						double maxTopReach = gl.reachWidth * circularProfile;
						
						if (distFromWall >= 5.0 && distFromWall <= (maxTopReach - 3.5)) {
							long currentAInt = Math.round(localA);
							long currentDistInt = Math.round(distFromWall);

							long centerA = Math.round(gl.sCenter * halfLength);
							long relA = Math.abs(currentAInt - centerA);

							// Grid points every 7 blocks, plus a row near the far reach
							if (relA % 7 == 0 && (currentDistInt % 7 == 0 || currentDistInt == Math.round(maxTopReach - 4.0))) {
								if (isSturdyCeiling) {
									// Anchor just below the ceiling block
									BlockPos treeAnchor = blockPos.below();
									
									// About 55% of grid points get a kapok anchor
									long treeHash = currentAInt * 3129871L ^ currentDistInt * 116391L ^ seg.roughnessSeed;
									if (Math.abs(treeHash) % 100 < 55) {
										seg.kapokAnchors.add(treeAnchor);
									}
								}
							}
						}
					}
				}
				case CLOUDBERRY -> {
					// Cloudberry vines — coverage and length grow as edgeDistNorm falls
					float spawnChance;
					int maxLen; // max possible vine length
					if (edgeDistNorm >= 0.70) {
						// 30% of cells get vines, short lengths (2-4)
						spawnChance = 0.30F;
						maxLen = 2 + random.nextInt(3); // 2-4
					} else if (edgeDistNorm >= 0.40) {
						// 52% coverage, medium lengths (4-7)
						spawnChance = 0.52F;
						maxLen = 4 + random.nextInt(4); // 4-7
					} else {
						// 75% coverage, long lengths (6-10)
						spawnChance = 0.75F;
						maxLen = 6 + random.nextInt(5); // 6-10
					}
					if (isSturdyCeiling && hangRoll < spawnChance) {
						for (int i = 1; i <= maxLen; i++) {
							BlockPos hangPos = blockPos.below(i);
							BlockState targetState = level.getBlockState(hangPos);
							if (!targetState.isAir() && !isCarveReplaceable(targetState)) break;
							boolean hasBerries = random.nextBoolean();
							BlockState vineState = (i == maxLen)
									? ModBlocks.CLOUDBERRY_VINES.get().defaultBlockState()
									: ModBlocks.CLOUDBERRY_VINES_PLANT.get().defaultBlockState();
							vineState = vineState.setValue(CaveVines.BERRIES, hasBerries);
							level.setBlock(hangPos, vineState, Block.UPDATE_CLIENTS);
						}
					}
				}
				case STARLILY -> {
					// Hanging star lily clusters (60%)
					if (isSturdyCeiling && hangRoll < 0.60F) {
						int length = 3 + random.nextInt(8);
						for (int i = 1; i <= length; i++) {
							BlockPos hangPos = blockPos.below(i);
							BlockState targetState = level.getBlockState(hangPos);
							if (!targetState.isAir() && !isCarveReplaceable(targetState)) break;
							boolean hasFlowers = random.nextBoolean();
							BlockState state = (i == length)
									? ModBlocks.HANGING_STAR_LILY.get().defaultBlockState()
									: ModBlocks.HANGING_STAR_LILY_PLANT.get().defaultBlockState();
							state = state.setValue(CaveVines.BERRIES, hasFlowers);
							level.setBlock(hangPos, state, Block.UPDATE_CLIENTS);
						}
					}
				}
				default -> {}
			}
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
