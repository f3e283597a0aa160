// Stand-in for the game's InteractionHand, so that the mod runs here.
package net.minecraft.world;

public enum InteractionHand { MAIN_HAND, OFF_HAND }
