// Stand-in for the game's EntitySpawnReason, so that the mod runs here.
package net.minecraft.world.entity;

public enum EntitySpawnReason { NATURAL, CHUNK_GENERATION, SPAWNER, STRUCTURE, BREEDING, MOB_SUMMONED, SPAWN_EGG, COMMAND, LOAD }
