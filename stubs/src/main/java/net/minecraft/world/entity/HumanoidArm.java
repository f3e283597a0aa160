// Stand-in for the game's HumanoidArm, so that the mod runs here.
package net.minecraft.world.entity;

public enum HumanoidArm { LEFT, RIGHT }
