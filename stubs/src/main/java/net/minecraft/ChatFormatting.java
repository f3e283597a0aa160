// Stand-in for the game's ChatFormatting, so that the mod runs here.
package net.minecraft;

public enum ChatFormatting { GRAY, DARK_GRAY, WHITE, YELLOW, GREEN, AQUA, RED, BOLD, ITALIC }
