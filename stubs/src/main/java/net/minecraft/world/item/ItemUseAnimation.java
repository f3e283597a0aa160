// Stand-in for the game's ItemUseAnimation, so that the mod runs here.
package net.minecraft.world.item;

public enum ItemUseAnimation { NONE, EAT, DRINK, BLOCK, BOW }
