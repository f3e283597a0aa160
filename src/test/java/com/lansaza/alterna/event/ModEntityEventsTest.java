/*
 * Checks that the mod's mobs get their attribute values and spawn rules once the mod is loaded.
 * One helper creates a mob in a new level and reads its max health. Another runs the vanilla spawn
 * placement check at a fixed position with a fixed random source. The spawn tests change the block
 * below or above that position between checks, so each assertion depends on the block edits made
 * before it.
 */
package com.lansaza.alterna.event;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lansaza.alterna.block.ModBlocks;
import com.lansaza.alterna.entity.ModEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.SpawnPlacements;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.fml.loading.StandInLauncher;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** L3: attribute maps and spawn rules reach the game through the mod bus. */
class ModEntityEventsTest {
    /**
     * Spawn checks run at y 64, so the ground block they read is POS.below(), at y 63.
     */
    private static final BlockPos POS = new BlockPos(0, 64, 0);

    @BeforeAll
    static void load() {
        // Loads the mod once before any test, as every test reads its registered blocks and entity
        // types.
        StandInLauncher.load();
    }

    private static float maxHealth(EntityType<? extends LivingEntity> type) {
        // Max health is read from the new entity's attribute map, so a type with the wrong
        // attributes registered shows up as a wrong number here.
        return type.create(new ServerLevel(0), EntitySpawnReason.NATURAL).getMaxHealth();
    }

    @Test
    void eachMobGetsItsAttributes() {
        // Expected max health per mob: 80 for the cragback, 20 for the tetra, 150 for the overlord
        // and 20 for the climbing zombie.
        assertEquals(80.0F, maxHealth(ModEntities.CRAGBACK.get()));
        assertEquals(20.0F, maxHealth(ModEntities.TETRA.get()));
        assertEquals(150.0F, maxHealth(ModEntities.ARMOR_OVERLORD.get()));
        assertEquals(20.0F, maxHealth(ModEntities.CLIMBING_ZOMBIE.get()));
    }

    private static boolean canSpawn(EntityType<?> type, ServerLevel level, BlockPos pos) {
        // A random source built from 0 makes any random part of a spawn rule draw the same values
        // on every run.
        return SpawnPlacements.checkSpawnRules(type, level, EntitySpawnReason.NATURAL, pos, RandomSource.create(0));
    }

    @Test
    void cragbackAndTetraSpawnOverLichenTurfOnly() {
        ServerLevel level = new ServerLevel(0);
        level.setBlock(POS.below(), ModBlocks.LICHEN_TURF.get().defaultBlockState(), 3);
        assertTrue(canSpawn(ModEntities.CRAGBACK.get(), level, POS));
        assertTrue(canSpawn(ModEntities.TETRA.get(), level, POS));
        // One block higher the block below is air at y 64, not turf, so the same tetra check must
        // fail.
        assertFalse(canSpawn(ModEntities.TETRA.get(), level, POS.above()));
        // Swapping the turf for grass under the same position must make both lichen spawners fail.
        level.setBlock(POS.below(), Blocks.GRASS_BLOCK.defaultBlockState(), 3);
        assertFalse(canSpawn(ModEntities.CRAGBACK.get(), level, POS));
        assertFalse(canSpawn(ModEntities.TETRA.get(), level, POS));
    }

    @Test
    void climbingZombieSpawnsInTheDarkOnly() {
        ServerLevel level = new ServerLevel(0);
        level.setBlock(POS.below(), Blocks.DIRT.defaultBlockState(), 3);
        // A dirt floor with nothing overhead must fail the zombie's check.
        assertFalse(canSpawn(ModEntities.CLIMBING_ZOMBIE.get(), level, POS));
        // POS.above(4) puts a roof block at y 68 over the spawn column, and with it the same check
        // must pass.
        level.setBlock(POS.above(4), Blocks.DIRT.defaultBlockState(), 3);
        assertTrue(canSpawn(ModEntities.CLIMBING_ZOMBIE.get(), level, POS));
    }
}
