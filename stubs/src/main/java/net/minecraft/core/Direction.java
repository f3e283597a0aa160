// Stand-in for the game's Direction, so that the mod runs here.
package net.minecraft.core;

import java.util.Iterator;
import java.util.List;

import net.minecraft.util.RandomSource;

public enum Direction {
    DOWN(0, -1, 0, Axis.Y, -1),
    UP(0, 1, 0, Axis.Y, -1),
    NORTH(0, 0, -1, Axis.Z, 2),
    SOUTH(0, 0, 1, Axis.Z, 0),
    WEST(-1, 0, 0, Axis.X, 1),
    EAST(1, 0, 0, Axis.X, 3);

    private final int stepX;
    private final int stepY;
    private final int stepZ;
    private final Axis axis;
    /** Quarter turns of yaw from south, for horizontal directions. */
    private final int horizontalIndex;

    Direction(int stepX, int stepY, int stepZ, Axis axis, int horizontalIndex) {
        this.stepX = stepX;
        this.stepY = stepY;
        this.stepZ = stepZ;
        this.axis = axis;
        this.horizontalIndex = horizontalIndex;
    }

    public int getStepX() { return stepX; }

    public int getStepY() { return stepY; }

    public int getStepZ() { return stepZ; }

    public Axis getAxis() { return axis; }

    public Direction getOpposite() {
        return values()[ordinal() ^ 1];
    }

    /** The direction closest to the vector. */
    public static Direction getApproximateNearest(double x, double y, double z) {
        Direction best = NORTH;
        // For a zero vector every dot product is 0, so this stub returns DOWN, the first value,
        // whereas the game starts its best score at Float.MIN_VALUE and so returns NORTH.
        double bestDot = -Double.MAX_VALUE;
        for (Direction d : values()) {
            double dot = x * d.stepX + y * d.stepY + z * d.stepZ;
            if (dot > bestDot) {
                bestDot = dot;
                best = d;
            }
        }
        return best;
    }

    public float toYRot() {
        return horizontalIndex * 90.0F;
    }

    public enum Axis { X, Y, Z }

    public enum Plane implements Iterable<Direction> {
        HORIZONTAL(List.of(NORTH, EAST, SOUTH, WEST)),
        VERTICAL(List.of(UP, DOWN));

        private final List<Direction> faces;

        Plane(List<Direction> faces) { this.faces = faces; }

        public Direction getRandomDirection(RandomSource random) {
            return faces.get(random.nextInt(faces.size()));
        }

        @Override public Iterator<Direction> iterator() { return faces.iterator(); }
    }
}
