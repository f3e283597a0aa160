// Stand-in for the game's DeltaTracker (how far into the next tick a frame is), so that the mod runs here.
package net.minecraft.client;

public interface DeltaTracker {
    float getGameTimeDeltaPartialTick(boolean runsNormally);
}
