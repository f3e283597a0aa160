/*
 * Drives the lichen turf through a real level and the vanilla bone meal item rather than by
 * calling the block directly. Random ticks come from ticking the level until a condition holds,
 * capped at a large count. The tests check that covered turf reverts to dirt, that turf spreads
 * only to dirt with nothing on top, and what bone meal grows on an 11 by 11 patch with and without
 * a low ceiling. A last test checks that turf already holding a plant refuses bone meal and keeps
 * the item.
 */
package com.lansaza.alterna.block;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.fml.loading.StandInLauncher;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** B1, B2, B3: the turf's random ticks and its bone meal, through the level and the bone meal item. */
class LichenTurfBlockTest {
    /**
     * Turf is laid at y 64, so plants grow at y 65 and the two-block plant reaches y 66.
     */
    private static final BlockPos ORIGIN = new BlockPos(0, 64, 0);

    @BeforeAll
    static void load() {
        StandInLauncher.load();
    }

    private static BlockState turf() {
        return ModBlocks.LICHEN_TURF.get().defaultBlockState();
    }

    /** Ticks the level until the predicate holds, at most the given number of ticks. */
    private static void tickUntil(ServerLevel level, int max, java.util.function.BooleanSupplier done) {
        // This stops early once done holds but reports nothing, so each caller re-checks its
        // states with assertions afterwards.
        for (int i = 0; i < max && !done.getAsBoolean(); i++) level.tick();
    }

    @Test
    void smotheredTurfRevertsToDirt() {
        ServerLevel level = new ServerLevel(1);
        BlockPos underBlock = ORIGIN;
        BlockPos underWater = ORIGIN.offset(10, 0, 0);
        BlockPos open = ORIGIN.offset(20, 0, 0);
        // All three turfs get the same ticks; only the two with something placed above should
        // change.
        for (BlockPos p : new BlockPos[]{underBlock, underWater, open}) level.setBlock(p, turf(), 3);
        level.setBlock(underBlock.above(), Blocks.DIRT.defaultBlockState(), 3);
        level.setBlock(underWater.above(), Blocks.WATER.defaultBlockState(), 3);

        // 200_000 ticks is only a ceiling; the loop ends as soon as both covered turfs have become
        // dirt.
        tickUntil(level, 200_000, () -> level.getBlockState(underBlock).is(Blocks.DIRT)
                && level.getBlockState(underWater).is(Blocks.DIRT));

        assertTrue(level.getBlockState(underBlock).is(Blocks.DIRT));
        assertTrue(level.getBlockState(underWater).is(Blocks.DIRT));
        // The open turf is the control and shows that reverting needs a cover.
        assertTrue(level.getBlockState(open).is(ModBlocks.LICHEN_TURF.get()));
    }

    @Test
    void turfSpreadsToUncoveredDirtOnly() {
        ServerLevel level = new ServerLevel(2);
        BlockPos dirt = ORIGIN.offset(1, 0, 0);
        // The coarse dirt sits one block lower and is still expected to take the turf.
        BlockPos coarse = ORIGIN.offset(-1, -1, 0);
        BlockPos covered = ORIGIN.offset(0, 0, 1);
        level.setBlock(ORIGIN, turf(), 3);
        level.setBlock(dirt, Blocks.DIRT.defaultBlockState(), 3);
        level.setBlock(coarse, Blocks.COARSE_DIRT.defaultBlockState(), 3);
        level.setBlock(covered, Blocks.DIRT.defaultBlockState(), 3);
        // Lichen stone on top makes this dirt count as covered, so it must never turn.
        level.setBlock(covered.above(), ModBlocks.LICHEN_STONE.get().defaultBlockState(), 3);

        tickUntil(level, 2_000_000, () -> level.getBlockState(dirt).is(ModBlocks.LICHEN_TURF.get())
                && level.getBlockState(coarse).is(ModBlocks.LICHEN_TURF.get()));

        assertTrue(level.getBlockState(dirt).is(ModBlocks.LICHEN_TURF.get()));
        assertTrue(level.getBlockState(coarse).is(ModBlocks.LICHEN_TURF.get()));
        // Covered is checked only after the ticks the first two conversions took, not after a
        // fixed duration.
        assertTrue(level.getBlockState(covered).is(Blocks.DIRT));
    }

    /** Lays an 11 x 11 turf patch, bone-meals nine spots of it that are still open, and counts what grew on it. */
    private static Map<Block, Integer> boneMeal(ServerLevel level, boolean lowCeiling) {
        for (int x = -5; x <= 5; x++) {
            for (int z = -5; z <= 5; z++) {
                level.setBlock(ORIGIN.offset(x, 0, z), turf(), 3);
                // With lowCeiling, dirt at y 66 leaves a single block of air above each turf.
                if (lowCeiling) level.setBlock(ORIGIN.offset(x, 2, z), Blocks.DIRT.defaultBlockState(), 3);
            }
        }
        ItemStack meal = new ItemStack(Items.BONE_MEAL, 9);
        int used = 0;
        // Only spots whose x and z are multiples of 3 are used; Java's remainder gives 0 for -3,
        // so x and z each take -3, 0 and 3, which makes nine spots for nine meals.
        for (BlockPos spot : BlockPos.betweenClosed(-3, 64, -3, 3, 64, 3)) {
            if (spot.getX() % 3 != 0 || spot.getZ() % 3 != 0) continue;
            // A null player is passed, so the item's use must not depend on one.
            InteractionResult r = Items.BONE_MEAL.useOn(
                    new UseOnContext(level, null, InteractionHand.MAIN_HAND, meal, spot.immutable()));
            // A spot already covered by a plant from an earlier use returns PASS, as
            // coveredTurfTakesNoBoneMeal shows, so used can fall below nine.
            if (r == InteractionResult.SUCCESS) used++;
        }
        assertTrue(used > 1);
        // Each success uses one meal; for example, 6 successes leave 3 in the stack.
        assertEquals(9 - used, meal.getCount());
        Map<Block, Integer> grown = new HashMap<>();
        // Only the y 65 layer is counted, so a tall lichen grass counts once, by its lower half.
        for (BlockPos p : BlockPos.betweenClosed(-5, 65, -5, 5, 65, 5)) {
            BlockState s = level.getBlockState(p);
            if (s.isAir()) continue;
            assertTrue(level.getBlockState(p.below()).is(ModBlocks.LICHEN_TURF.get()), "plant off the turf at " + p);
            grown.merge(s.getBlock(), 1, Integer::sum);
        }
        return grown;
    }

    @Test
    void boneMealScattersTheFourPlants() {
        ServerLevel level = new ServerLevel(3);
        Map<Block, Integer> grown = boneMeal(level, false);
        assertTrue(grown.containsKey(ModBlocks.LICHEN_GRASS.get()));
        assertTrue(grown.containsKey(ModBlocks.TALL_LICHEN_GRASS.get()));
        assertTrue(grown.containsKey(ModBlocks.EMBER_CAP.get()));
        assertTrue(grown.containsKey(ModBlocks.VIOLET_BUSH.get()));
        // Exactly four kinds grow: lichen grass, tall lichen grass, ember cap and violet bush, and
        // nothing else.
        assertEquals(4, grown.size());
        // Each tall lichen grass stands two blocks high.
        for (BlockPos p : BlockPos.betweenClosed(-5, 65, -5, 5, 65, 5)) {
            if (level.getBlockState(p).is(ModBlocks.TALL_LICHEN_GRASS.get())) {
                assertTrue(level.getBlockState(p.above()).is(ModBlocks.TALL_LICHEN_GRASS.get()));
            }
        }
    }

    @Test
    void tallGrassNeedsTwoFreeBlocks() {
        // Seed 3 is the same as in the scattering test, so the ceiling is the only difference
        // between the two runs.
        Map<Block, Integer> grown = boneMeal(new ServerLevel(3), true);
        assertFalse(grown.containsKey(ModBlocks.TALL_LICHEN_GRASS.get()));
        assertTrue(grown.containsKey(ModBlocks.LICHEN_GRASS.get()));
    }

    @Test
    void coveredTurfTakesNoBoneMeal() {
        ServerLevel level = new ServerLevel(4);
        level.setBlock(ORIGIN, turf(), 3);
        level.setBlock(ORIGIN.above(), ModBlocks.LICHEN_GRASS.get().defaultBlockState(), 3);
        ItemStack meal = new ItemStack(Items.BONE_MEAL, 1);
        // PASS is expected because the lichen grass above covers the turf.
        assertEquals(InteractionResult.PASS,
                Items.BONE_MEAL.useOn(new UseOnContext(level, null, InteractionHand.MAIN_HAND, meal, ORIGIN)));
        // The refused use must not consume the meal.
        assertEquals(1, meal.getCount());
    }
}
