// Stand-in for the game's DoubleBlockHalf, so that the mod runs here.
package net.minecraft.world.level.block.state.properties;

public enum DoubleBlockHalf { UPPER, LOWER }
