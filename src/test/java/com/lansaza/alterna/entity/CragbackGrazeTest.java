/*
 * Checks that a cragback grazes. Standing in lichen grass, it eats the grass block at its position
 * and gains exactly 1 health; on bare turf, it in time turns the turf below it to dirt while
 * healing. Each test builds a seeded world, spawns one cragback at 60 health and ticks up to a
 * cap. Grazing is detected by finding a running CragbackGoals.GrazeGoal.
 */
package com.lansaza.alterna.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lansaza.alterna.Scenes;
import com.lansaza.alterna.block.ModBlocks;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.fml.loading.StandInLauncher;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** C1: the cragback grazes the lichen grass it stands in, or nibbles the turf below. */
class CragbackGrazeTest {

    @BeforeAll
    static void load() {
        StandInLauncher.load();
    }

    private static CragbackEntity cragbackOnTurf(ServerLevel level, boolean grass) {
        // A turf floor, then, if requested, a layer of lichen grass at y=64 over the 41x41 square
        // from -20 to 20.
        Scenes.floor(level, ModBlocks.LICHEN_TURF.get(), 20);
        if (grass) {
            for (BlockPos p : BlockPos.betweenClosed(-20, 64, -20, 20, 64, 20)) {
                level.setBlock(p, ModBlocks.LICHEN_GRASS.get().defaultBlockState(), 3);
            }
        }
        CragbackEntity cragback = Scenes.spawn(ModEntities.CRAGBACK.get(), level, 0.5, 64, 0.5, 0);
        // Health starts at 60, so any healing shows as a rise above that.
        cragback.setHealth(60.0F);
        return cragback;
    }

    private static boolean grazing(CragbackEntity mob) {
        // True as soon as any running goal is a GrazeGoal.
        for (Goal g : mob.getGoalSelector().getRunningGoals()) if (g instanceof CragbackGoals.GrazeGoal) return true;
        return false;
    }

    @Test
    void grazesTheGrassAtItsFeetWithinTheGoal() {
        ServerLevel level = new ServerLevel(11);
        CragbackEntity cragback = cragbackOnTurf(level, true);
        BlockPos at = null;
        // Records the block position at the first tick the graze goal is running, within 20000
        // ticks.
        for (int i = 0; i < 20_000 && at == null; i++) {
            level.tick();
            if (grazing(cragback)) {
                at = cragback.blockPosition();
            }
        }
        assertNotNull(at, "never grazed");
        // Gives the grass at that spot up to 40 more ticks to be eaten.
        for (int i = 0; i < 40 && level.getBlockState(at).is(ModBlocks.LICHEN_GRASS.get()); i++) level.tick();
        assertTrue(level.getBlockState(at).isAir(), "the grass is eaten");
        // Exactly 61: one bite of grass heals 1 from the starting 60.
        assertEquals(61.0F, cragback.getHealth(), "grazing heals");
    }

    @Test
    void nibblingBareTurfSometimesLeavesDirt() {
        ServerLevel level = new ServerLevel(12);
        CragbackEntity cragback = cragbackOnTurf(level, false);
        boolean dirt = false;
        for (int i = 0; i < 60_000 && !dirt; i++) {
            level.tick();
            // The block under the cragback is checked each tick, wherever it has wandered.
            dirt = level.getBlockState(cragback.blockPosition().below()).is(Blocks.DIRT);
        }
        assertTrue(dirt, "no turf turned to dirt");
        assertTrue(cragback.getHealth() > 60.0F, "nibbling heals");
    }
}
