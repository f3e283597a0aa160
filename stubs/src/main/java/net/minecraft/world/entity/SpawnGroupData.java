// Stand-in for the game's SpawnGroupData, so that the mod runs here.
package net.minecraft.world.entity;

public interface SpawnGroupData {
}
