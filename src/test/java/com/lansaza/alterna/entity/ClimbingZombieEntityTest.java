/*
 * Checks that a climbing zombie climbs a dirt wall to reach a player on the far side, then crosses
 * it. The test lays a flat floor, builds the wall, sets the zombie on the player and ticks up to
 * 200 times. It records the highest y the zombie reaches on the way.
 */
package com.lansaza.alterna.entity;

import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.fml.loading.StandInLauncher;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Z1: a climbing zombie chasing its target up a wall. */
class ClimbingZombieEntityTest {

    @BeforeAll
    static void load() {
        StandInLauncher.load();
    }

    @Test
    void climbsTheWallInItsWay() {
        ServerLevel level = new ServerLevel(5);
        // Floor layer at y=63 from x=-3 to 12, so both mobs stand at y=64.
        for (BlockPos p : BlockPos.betweenClosed(-3, 63, -3, 12, 63, 3)) level.setBlock(p, Blocks.DIRT.defaultBlockState(), 3);
        // Wall one block thick at x=3, filling y=64 to 67. Its top face is at y=68, the height the
        // first assertion asks for.
        for (BlockPos p : BlockPos.betweenClosed(3, 64, -3, 3, 67, 3)) level.setBlock(p, Blocks.DIRT.defaultBlockState(), 3);
        ClimbingZombieEntity zombie = ModEntities.CLIMBING_ZOMBIE.get().create(level, EntitySpawnReason.NATURAL);
        // Yaw -90 faces +x, toward the wall and the player.
        zombie.snapTo(0.5, 64, 0.5, -90, 0);
        level.addFreshEntity(zombie);
        ServerPlayer player = new ServerPlayer(level);
        player.snapTo(8.5, 64, 0.5, 0, 0);
        level.addFreshEntity(player);
        zombie.setTarget(player);

        double top = zombie.getY();
        // The loop stops once x reaches 4, past the wall's far face. top keeps the highest y seen,
        // so the climb still counts after the zombie drops down the other side.
        for (int i = 0; i < 200 && zombie.getX() < 4; i++) {
            level.tick();
            top = Math.max(top, zombie.getY());
        }
        assertTrue(top >= 68.0, "climbed to " + top);
        assertTrue(zombie.getX() > 3.5, "crossed the wall to x=" + zombie.getX());
    }
}
