// Stand-in for the game's Difficulty, so that the mod runs here.
package net.minecraft.world;

public enum Difficulty { PEACEFUL, EASY, NORMAL, HARD }
