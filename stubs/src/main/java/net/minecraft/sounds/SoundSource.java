// Stand-in for the game's SoundSource (the volume group of a sound), so that the mod runs here.
package net.minecraft.sounds;

public enum SoundSource { MASTER, MUSIC, WEATHER, BLOCKS, HOSTILE, NEUTRAL, PLAYERS, AMBIENT, UI }
