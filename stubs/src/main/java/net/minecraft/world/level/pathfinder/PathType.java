// Stand-in for the game's PathType (kinds of ground a path may cross), so that the mod runs here.
package net.minecraft.world.level.pathfinder;

public enum PathType { BLOCKED, OPEN, WALKABLE, WATER, WATER_BORDER, LEAVES, FIRE, FIRE_IN_NEIGHBOR, DANGER_OTHER }
