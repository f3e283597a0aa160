// Stand-in for the game's Biome, so that the mod runs here: which biome a place is; nothing here reads its climate.
package net.minecraft.world.level.biome;

public class Biome {
}
