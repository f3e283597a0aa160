// Stand-in for the game's MoverType, so that the mod runs here.
package net.minecraft.world.entity;

public enum MoverType { SELF, PLAYER, PISTON }
