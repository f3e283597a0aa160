/*
 * Tests the lichen savanna generator from single columns up to whole chunks. placeLedgeBlock fills
 * one ledge column, a helper builds a square ledge from a probe, and decorateChunk then adds
 * features, mobs and biome over that ledge. Block snapshots check that decorating writes only
 * inside the given chunk. They also check that a feature crossing a chunk border comes out the
 * same whether drawn in one pass or chunk by chunk. Two private placers are reached by reflection
 * with a clipping box, and the probe's 48-block half-width and TOP fix every range used.
 */
package com.lansaza.alterna.worldgen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lansaza.alterna.block.ModBlocks;
import com.lansaza.alterna.entity.CragbackEntity;
import com.lansaza.alterna.entity.TetraEntity;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.phys.AABB;
import net.neoforged.fml.loading.StandInLauncher;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** W1, W2: ledge columns and chunk decoration of the lichen savanna. */
class LichenSavannaTest {
    /**
     * Passed to every generator call and ledge level, so each run draws the same layout.
     */
    private static final long SEED = 1234L;
    /**
     * Ledge surface height; decoration is counted from TOP + 1 up to TOP + 60.
     */
    private static final int TOP = 100;
    /** A flat ledge 96 blocks across, its edge 48 blocks out from x 0, z 0. */
    private static final LichenSavanna.Probe LEDGE = (x, z) -> Math.abs(x) < 48 && Math.abs(z) < 48
            ? new LichenSavanna.Spot(Math.max(Math.abs(x), Math.abs(z)) / 48.0 * 0.5, 0.3, 48 - Math.abs(x)) : null;

    @BeforeAll
    static void load() {
        StandInLauncher.load();
    }

    @Test
    void ledgeColumnsGetSoilRockAndPonds() {
        ServerLevel level = new ServerLevel(0);
        LichenSavanna.Spot spot = new LichenSavanna.Spot(0.1, 0.1, 20);
        BlockState wall = Blocks.TUFF.defaultBlockState();
        // Builds y 94 to 100 in two columns, flagging y == TOP as the top block and y == TOP - 6
        // as the bottom one. Column x 0 gets pond depth 0 and column x 5 gets depth 2.
        for (int y = TOP - 6; y <= TOP; y++) {
            LichenSavanna.placeLedgeBlock(level, new BlockPos(0, y, 0), TOP, y == TOP, y == TOP - 6, false, spot, 0,
                    false, SEED, wall);
            LichenSavanna.placeLedgeBlock(level, new BlockPos(5, y, 0), TOP, y == TOP, y == TOP - 6, false, spot, 2,
                    false, SEED, wall);
        }
        // The top of the dry column may be any of three soils, so the check accepts the set.
        assertTrue(Set.of(ModBlocks.LICHEN_TURF.get(), Blocks.COARSE_DIRT, Blocks.PODZOL)
                .contains(level.getBlockState(new BlockPos(0, TOP, 0)).getBlock()), "soil on top");
        // Under the soil come two dirt blocks at y 99 and 98, then rock from y 97 down to 94.
        assertTrue(level.getBlockState(new BlockPos(0, TOP - 1, 0)).is(Blocks.DIRT));
        assertTrue(level.getBlockState(new BlockPos(0, TOP - 2, 0)).is(Blocks.DIRT));
        for (int y = TOP - 6; y <= TOP - 3; y++) {
            BlockState s = level.getBlockState(new BlockPos(0, y, 0));
            assertTrue(s == wall || s.is(ModBlocks.LICHEN_STONE.get()), "rock below at " + y);
        }
        // With depth 2 the two top blocks, y 99 and 100, are water or seagrass, and y 98 below
        // them is the pond bed.
        for (int y = TOP - 1; y <= TOP; y++) {
            BlockState s = level.getBlockState(new BlockPos(5, y, 0));
            assertTrue(s.is(Blocks.WATER) || s.is(Blocks.SEAGRASS), "pond water at " + y);
        }
        assertTrue(Set.of(Blocks.MUD, Blocks.CLAY, Blocks.SAND).contains(level.getBlockState(new BlockPos(5, TOP - 2, 0)).getBlock()),
                "pond bed");
        // With a null spot the pond depth is 0.
        assertEquals(0, LichenSavanna.pondDepth(SEED, 0, 0, null));
    }

    /** A level with the ledge built over the given chunk range (in chunks, inclusive). */
    private static ServerLevel ledge(int c0, int c1) {
        ServerLevel level = new ServerLevel(SEED);
        // Chunk range c0 to c1 is inclusive, so x and z run from c0 * 16 to c1 * 16 + 15. For
        // ledge(-3, 2) that is -48 to 47, one more than the probe's non-null range of -47 to 47.
        for (int x = c0 * 16; x < c1 * 16 + 16; x++) {
            for (int z = c0 * 16; z < c1 * 16 + 16; z++) {
                LichenSavanna.Spot spot = LEDGE.at(x, z);
                // Outside the probe's square the column stays empty.
                if (spot == null) continue;
                // Pond depth is drawn once per column and shared by the five blocks from TOP - 4
                // to TOP.
                int pond = LichenSavanna.pondDepth(SEED, x, z, spot);
                for (int y = TOP - 4; y <= TOP; y++) {
                    // Columns whose edgeDistNorm exceeds 0.48 get the flag set that the first test
                    // always leaves false.
                    LichenSavanna.placeLedgeBlock(level, new BlockPos(x, y, z), TOP, y == TOP, y == TOP - 4,
                            spot.edgeDistNorm() > 0.48, spot, pond, false, SEED, Blocks.TUFF.defaultBlockState());
                }
            }
        }
        return level;
    }

    private static Map<BlockPos, BlockState> snapshot(ServerLevel level, ChunkPos chunk) {
        Map<BlockPos, BlockState> blocks = new HashMap<>();
        // Covers the chunk's full x and z from TOP - 8 to TOP + 60, ground and everything
        // decoration can add above it.
        for (BlockPos p : BlockPos.betweenClosed(chunk.getMinBlockX(), TOP - 8, chunk.getMinBlockZ(),
                chunk.getMaxBlockX(), TOP + 60, chunk.getMaxBlockZ())) {
            // betweenClosed reuses one mutable position, so each key must be made immutable before
            // it is stored.
            blocks.put(p.immutable(), level.getBlockState(p));
        }
        return blocks;
    }

    private static int count(ServerLevel level, int c0, int c1, Block... blocks) {
        Set<Block> wanted = Set.of(blocks);
        int n = 0;
        // Counts only above the ledge surface, over the same chunk range in x and z.
        for (BlockPos p : BlockPos.betweenClosed(c0 * 16, TOP + 1, c0 * 16, c1 * 16 + 15, TOP + 60, c1 * 16 + 15)) {
            if (wanted.contains(level.getBlockState(p).getBlock())) n++;
        }
        return n;
    }

    @Test
    void decoratingChunksPlacesTheSavannaInsideEachChunk() {
        // Chunk (3, 3) spans x and z 48 to 63, outside the decorated range, so its snapshot must
        // not change.
        ServerLevel level = ledge(-3, 2);
        Map<BlockPos, BlockState> before = snapshot(level, new ChunkPos(3, 3));
        for (int cx = -3; cx <= 2; cx++) {
            for (int cz = -3; cz <= 2; cz++) {
                // Decorates all 36 chunks from -3 to 2 on each axis over the prebuilt ledge.
                LichenSavanna.decorateChunk(level, new ChunkPos(cx, cz), TOP, 20, SEED, LEDGE);
            }
        }
        assertEquals(before, snapshot(level, new ChunkPos(3, 3)), "nothing written outside the decorated chunks");
        assertTrue(count(level, -3, 2, ModBlocks.WEAVECAP_CAP.get()) > 0, "weavecaps");
        assertTrue(count(level, -3, 2, ModBlocks.VIOLET_LEAVES.get()) > 0, "violet trees");
        assertTrue(count(level, -3, 2, Blocks.ANDESITE, Blocks.COBBLESTONE, Blocks.DEEPSLATE, Blocks.MOSSY_COBBLESTONE) > 0,
                "boulders");
        assertTrue(count(level, -3, 2, ModBlocks.TETRA_NEST.get()) > 0, "nests");
        // The box matches the ledge's extent, so every entity found must also have x and z
        // strictly inside ±48.
        AABB area = new AABB(-48, 0, -48, 48, 300, 48);
        assertTrue(level.getEntitiesOfClass(CragbackEntity.class, area).size() >= 3, "a herd");
        assertTrue(level.getEntitiesOfClass(TetraEntity.class, area).size() >= 3, "a flock");
        for (Entity e : level.getEntitiesOfClass(Entity.class, area)) {
            assertTrue(Math.abs(e.getX()) < 48 && Math.abs(e.getZ()) < 48, "spawned in its chunk over the ledge");
        }
        Biome savanna = level.registryAccess().lookupOrThrow(Registries.BIOME).get(LichenSavanna.BIOME).orElseThrow().value();
        // Noise biomes use 4-block cells, so y TOP / 4 = 25 is the ledge's height and y 0 lies far
        // below it.
        assertTrue(level.getChunk(0, 0).getNoiseBiome(1, TOP / 4, 1).value() == savanna, "repainted");
        assertTrue(level.getChunk(0, 0).getNoiseBiome(1, 0, 1).value() != savanna, "only in the ledge band");
    }

    @Test
    void eachChunkDrawsItsPartOfTheSameFeature() {
        // Decorating two neighbours one at a time in separate levels gives what decorating both gives.
        ChunkPos a = new ChunkPos(0, 0);
        ChunkPos b = new ChunkPos(1, 0);
        // Three levels built the same way, so any difference in the snapshots comes from
        // decoration alone.
        ServerLevel both = ledge(0, 1);
        LichenSavanna.decorateChunk(both, a, TOP, 20, SEED, LEDGE);
        LichenSavanna.decorateChunk(both, b, TOP, 20, SEED, LEDGE);
        ServerLevel onlyA = ledge(0, 1);
        LichenSavanna.decorateChunk(onlyA, a, TOP, 20, SEED, LEDGE);
        ServerLevel onlyB = ledge(0, 1);
        LichenSavanna.decorateChunk(onlyB, b, TOP, 20, SEED, LEDGE);
        assertEquals(snapshot(both, a), snapshot(onlyA, a));
        assertEquals(snapshot(both, b), snapshot(onlyB, b));
    }

    @Test
    void aBoulderAcrossAChunkBorderIsOneBoulder() throws ReflectiveOperationException {
        Method boulder = LichenSavanna.class.getDeclaredMethod("placeBoulder", net.minecraft.world.level.WorldGenLevel.class,
                BlockPos.class, RandomSource.class, BoundingBox.class);
        boulder.setAccessible(true);
        // x 16 is the first column of chunk 1, so a boulder around it reaches into chunk 0 as
        // well.
        BlockPos base = new BlockPos(16, TOP + 1, 8);
        ServerLevel whole = new ServerLevel(0);
        // Each call gets a fresh random source from 99, so all three draw the same boulder. Only
        // the clipping box changes: 0 to 31 whole, then 0 to 15 and 16 to 31.
        boulder.invoke(null, whole, base, RandomSource.create(99), new BoundingBox(0, 0, 0, 31, 200, 15));
        ServerLevel split = new ServerLevel(0);
        boulder.invoke(null, split, base, RandomSource.create(99), new BoundingBox(0, 0, 0, 15, 200, 15));
        boulder.invoke(null, split, base, RandomSource.create(99), new BoundingBox(16, 0, 0, 31, 200, 15));
        // Compares x 8 to 24 and y 96 to 108 across the border, where the boulder lies.
        for (BlockPos p : BlockPos.betweenClosed(8, TOP - 4, 0, 24, TOP + 8, 15)) {
            assertEquals(whole.getBlockState(p), split.getBlockState(p), "at " + p);
        }
    }

    @Test
    void aVioletTreeKeepsItsLeavesThroughRandomTicks() throws ReflectiveOperationException {
        Method tree = LichenSavanna.class.getDeclaredMethod("placeVioletTree", net.minecraft.world.level.WorldGenLevel.class,
                BlockPos.class, RandomSource.class, BoundingBox.class);
        tree.setAccessible(true);
        ServerLevel level = new ServerLevel(0);
        // The clipping box of -8 to 8 on x and z lets the whole tree be placed.
        tree.invoke(null, level, new BlockPos(0, TOP + 1, 0), RandomSource.create(7), new BoundingBox(-8, 0, -8, 8, 200, 8));
        // count(-1, 0) scans x and z from -16 to 15 above TOP, which covers the whole tree.
        int leaves = count(level, -1, 0, ModBlocks.VIOLET_LEAVES.get());
        assertTrue(leaves > 0);
        // 3000 ticks gives leaf decay many chances to act before the leaves are counted again.
        for (int i = 0; i < 3000; i++) {
            level.tick();
        }
        assertEquals(leaves, count(level, -1, 0, ModBlocks.VIOLET_LEAVES.get()), "no leaf decayed");
    }
}
