// Stand-in for the game's Util, so that the mod runs here.
package net.minecraft.util;

public final class Util {
    private Util() {}

    /** Milliseconds of real time. */
    public static long getMillis() { return System.nanoTime() / 1_000_000L; }
}
