// Stand-in for the game's Vec3, so that the mod runs here. Yaw 0 faces +z and pitch grows downward.
package net.minecraft.world.phys;

import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;

public class Vec3 {
    public static final Vec3 ZERO = new Vec3(0, 0, 0);

    public final double x;
    public final double y;
    public final double z;

    public Vec3(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public static Vec3 atCenterOf(BlockPos p) { return new Vec3(p.getX() + 0.5, p.getY() + 0.5, p.getZ() + 0.5); }

    public static Vec3 atBottomCenterOf(BlockPos p) { return new Vec3(p.getX() + 0.5, p.getY(), p.getZ() + 0.5); }

    /** The unit vector a pitch and yaw (degrees) look along. */
    public static Vec3 directionFromRotation(float pitch, float yaw) {
        // This stub uses exact Math.sin and Math.cos, while the game uses Mth's sine table, so the
        // results can differ slightly.
        float p = pitch * Mth.DEG_TO_RAD;
        float w = yaw * Mth.DEG_TO_RAD;
        double c = Math.cos(p);
        return new Vec3(-Math.sin(w) * c, -Math.sin(p), Math.cos(w) * c);
    }

    public Vec3 add(double dx, double dy, double dz) { return new Vec3(x + dx, y + dy, z + dz); }

    public Vec3 add(Vec3 o) { return add(o.x, o.y, o.z); }

    public Vec3 subtract(Vec3 o) { return add(-o.x, -o.y, -o.z); }

    public Vec3 subtract(double dx, double dy, double dz) { return add(-dx, -dy, -dz); }

    public Vec3 scale(double f) { return new Vec3(x * f, y * f, z * f); }

    public Vec3 multiply(double fx, double fy, double fz) { return new Vec3(x * fx, y * fy, z * fz); }

    public Vec3 multiply(Vec3 f) { return multiply(f.x, f.y, f.z); }

    public double dot(Vec3 o) { return x * o.x + y * o.y + z * o.z; }

    public Vec3 cross(Vec3 o) { return new Vec3(y * o.z - z * o.y, z * o.x - x * o.z, x * o.y - y * o.x); }

    public double lengthSqr() { return x * x + y * y + z * z; }

    public double length() { return Math.sqrt(lengthSqr()); }

    public double horizontalDistanceSqr() { return x * x + z * z; }

    public double horizontalDistance() { return Math.sqrt(horizontalDistanceSqr()); }

    public Vec3 normalize() {
        double l = length();
        return l < 1.0E-5 ? ZERO : new Vec3(x / l, y / l, z / l);
    }

    public double distanceToSqr(double ox, double oy, double oz) {
        double dx = ox - x, dy = oy - y, dz = oz - z;
        return dx * dx + dy * dy + dz * dz;
    }

    public double distanceToSqr(Vec3 o) { return distanceToSqr(o.x, o.y, o.z); }

    public double distanceTo(Vec3 o) { return Math.sqrt(distanceToSqr(o)); }

    public Vec3 lerp(Vec3 to, float t) { return new Vec3(Mth.lerp(t, x, to.x), Mth.lerp(t, y, to.y), Mth.lerp(t, z, to.z)); }

    @Override public boolean equals(Object o) {
        return o instanceof Vec3 v && Double.compare(v.x, x) == 0 && Double.compare(v.y, y) == 0
                && Double.compare(v.z, z) == 0;
    }

    @Override public int hashCode() { return Double.hashCode(x) * 961 + Double.hashCode(y) * 31 + Double.hashCode(z); }

    @Override public String toString() { return "(" + x + ", " + y + ", " + z + ")"; }
}
