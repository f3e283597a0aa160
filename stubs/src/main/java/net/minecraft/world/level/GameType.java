// Stand-in for the game's GameType (a player's game mode), so that the mod runs here.
package net.minecraft.world.level;

public enum GameType { SURVIVAL, CREATIVE, ADVENTURE, SPECTATOR }
