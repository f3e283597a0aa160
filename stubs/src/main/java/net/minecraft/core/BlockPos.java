// Stand-in for the game's BlockPos, so that the mod runs here.
package net.minecraft.core;

import com.mojang.serialization.Codec;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Whole-block coordinates, built from doubles by flooring, with offsets, squared and Manhattan
 * distances, and two lazy iterators: one walks a box with x fastest, then y, then z, and one walks
 * outward by Manhattan distance; MutableBlockPos changes its coordinates in place.
 */
public class BlockPos {
    public static final Codec<BlockPos> CODEC = Codec.of(BlockPos.class);

    protected int x;
    protected int y;
    protected int z;

    public BlockPos(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public static BlockPos containing(double x, double y, double z) {
        return new BlockPos((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
    }

    public int getX() { return x; }

    public int getY() { return y; }

    public int getZ() { return z; }

    public BlockPos offset(int dx, int dy, int dz) {
        return new BlockPos(x + dx, y + dy, z + dz);
    }

    public BlockPos above() { return offset(0, 1, 0); }

    public BlockPos above(int n) { return offset(0, n, 0); }

    public BlockPos below() { return offset(0, -1, 0); }

    public BlockPos below(int n) { return offset(0, -n, 0); }

    public BlockPos relative(Direction d) { return relative(d, 1); }

    public BlockPos relative(Direction d, int n) {
        return offset(d.getStepX() * n, d.getStepY() * n, d.getStepZ() * n);
    }

    public double distSqr(BlockPos o) {
        double dx = x - o.x;
        double dy = y - o.y;
        double dz = z - o.z;
        return dx * dx + dy * dy + dz * dz;
    }

    public int distManhattan(BlockPos o) {
        return Math.abs(x - o.x) + Math.abs(y - o.y) + Math.abs(z - o.z);
    }

    public BlockPos immutable() { return this; }

    public MutableBlockPos mutable() { return new MutableBlockPos(x, y, z); }

    /**
     * Every position in the box, handed out lazily through one reused mutable position: callers keep a position by
     * calling immutable().
     */
    public static Iterable<BlockPos> betweenClosed(int x0, int y0, int z0, int x1, int y1, int z1) {
        int minX = Math.min(x0, x1), minY = Math.min(y0, y1), minZ = Math.min(z0, z1);
        int sx = Math.abs(x1 - x0) + 1, sy = Math.abs(y1 - y0) + 1, sz = Math.abs(z1 - z0) + 1;
        long total = (long) sx * sy * sz;
        return () -> new Iterator<>() {
            private final MutableBlockPos cursor = new MutableBlockPos();
            private long index;

            @Override public boolean hasNext() { return index < total; }

            @Override public BlockPos next() {
                if (index >= total) throw new NoSuchElementException();
                long i = index++;
                return cursor.set(minX + (int) (i % sx), minY + (int) (i / sx % sy), minZ + (int) (i / sx / sy));
            }
        };
    }

    public static Iterable<BlockPos> betweenClosed(BlockPos a, BlockPos b) {
        return betweenClosed(a.getX(), a.getY(), a.getZ(), b.getX(), b.getY(), b.getZ());
    }

    /**
     * The positions within dx, dy and dz of the centre, nearest first by Manhattan distance, handed out lazily
     * through one reused mutable position.
     */
    public static Iterable<BlockPos> withinManhattan(BlockPos centre, int dx, int dy, int dz) {
        int max = dx + dy + dz;
        int cx = centre.getX(), cy = centre.getY(), cz = centre.getZ();
        return () -> new Iterator<>() {
            private final MutableBlockPos cursor = new MutableBlockPos();
            private int d, x = -1, y, pendingZ;
            private boolean pending, started;
            private BlockPos next = advance();

            /** Steps to the next (x, y) with a z at distance d, or to the next distance. */
            private BlockPos advance() {
                if (pending) {
                    pending = false;
                    return cursor.set(cx + x, cy + y, cz - pendingZ);
                }
                while (d <= max) {
                    if (!started) {
                        started = true;
                        x = -Math.min(d, dx);
                        y = -Math.min(d - Math.abs(x), dy) - 1;
                    }
                    y++;
                    if (y > Math.min(d - Math.abs(x), dy)) {
                        x++;
                        if (x > Math.min(d, dx)) {
                            d++;
                            started = false;
                            continue;
                        }
                        y = -Math.min(d - Math.abs(x), dy);
                    }
                    int z = d - Math.abs(x) - Math.abs(y);
                    if (z > dz) continue;
                    if (z != 0) {
                        pending = true;
                        pendingZ = z;
                    }
                    return cursor.set(cx + x, cy + y, cz + z);
                }
                return null;
            }

            @Override public boolean hasNext() { return next != null; }

            @Override public BlockPos next() {
                if (next == null) throw new NoSuchElementException();
                BlockPos result = next;
                next = advance();
                return result;
            }
        };
    }

    @Override public boolean equals(Object o) {
        return o instanceof BlockPos p && p.x == x && p.y == y && p.z == z;
    }

    @Override public int hashCode() { return (y + z * 31) * 31 + x; }

    @Override public String toString() { return "BlockPos{x=" + x + ", y=" + y + ", z=" + z + "}"; }

    public static class MutableBlockPos extends BlockPos {
        public MutableBlockPos() { super(0, 0, 0); }

        public MutableBlockPos(int x, int y, int z) { super(x, y, z); }

        public MutableBlockPos set(int x, int y, int z) {
            this.x = x;
            this.y = y;
            this.z = z;
            return this;
        }

        public MutableBlockPos move(Direction d) {
            return set(x + d.getStepX(), y + d.getStepY(), z + d.getStepZ());
        }

        @Override public BlockPos immutable() { return new BlockPos(x, y, z); }
    }
}
