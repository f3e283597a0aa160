// Stand-in for the game's Mth (math helpers), so that the mod runs here.
package net.minecraft.util;

public final class Mth {
    private Mth() {}

    public static final float PI = (float) Math.PI;
    public static final double TWO_PI = Math.PI * 2.0;
    public static final float DEG_TO_RAD = PI / 180.0F;
    public static final double RAD_TO_DEG = 180.0 / Math.PI;

    /**
     * This is exact Math.sin cast to float. The game reads a precomputed table, so its values
     * differ slightly.
     */
    public static float sin(double a) { return (float) Math.sin(a); }

    /**
     * This differs from the game's table in the same way as sin.
     */
    public static float cos(double a) { return (float) Math.cos(a); }

    public static float sqrt(float v) { return (float) Math.sqrt(v); }

    public static float abs(float v) { return Math.abs(v); }

    /**
     * This returns float. The game's atan2 returns double.
     */
    public static float atan2(double y, double x) { return (float) Math.atan2(y, x); }

    public static int floor(double v) { return (int) Math.floor(v); }

    public static int clamp(int v, int min, int max) { return Math.min(Math.max(v, min), max); }

    public static float clamp(float v, float min, float max) { return v < min ? min : Math.min(v, max); }

    public static double clamp(double v, double min, double max) { return v < min ? min : Math.min(v, max); }

    public static float lerp(float t, float a, float b) { return a + t * (b - a); }

    public static double lerp(double t, double a, double b) { return a + t * (b - a); }

    /** The angle in -180..180 degrees. */
    public static float wrapDegrees(float a) {
        float w = a % 360.0F;
        if (w >= 180.0F) w -= 360.0F;
        if (w < -180.0F) w += 360.0F;
        return w;
    }

    public static double wrapDegrees(double a) {
        double w = a % 360.0;
        if (w >= 180.0) w -= 360.0;
        if (w < -180.0) w += 360.0;
        return w;
    }

    /** angle, kept within max degrees of target. */
    public static float rotateIfNecessary(float angle, float target, float max) {
        return target + clamp(wrapDegrees(angle - target), -max, max);
    }

    /** from, turned toward to by at most step degrees. */
    public static float approachDegrees(float from, float to, float step) {
        return from + clamp(wrapDegrees(to - from), -step, step);
    }
}
