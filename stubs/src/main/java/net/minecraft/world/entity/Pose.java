// Stand-in for the game's Pose, so that the mod runs here.
package net.minecraft.world.entity;

public enum Pose { STANDING, CROUCHING, DYING }
