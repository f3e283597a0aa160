// Stand-in for the game's WorldGenLevel, the level that world generation writes to, so that the mod runs here.
package net.minecraft.world.level;

public interface WorldGenLevel extends ServerLevelAccessor {
}
