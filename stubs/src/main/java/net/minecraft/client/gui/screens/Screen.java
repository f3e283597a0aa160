// Stand-in for the game's Screen, so that the mod runs here.
package net.minecraft.client.gui.screens;

public class Screen {
}
