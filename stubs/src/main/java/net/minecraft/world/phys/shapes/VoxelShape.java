// Stand-in for the game's VoxelShape, so that the mod runs here: a block's shape is the full cube or nothing.
package net.minecraft.world.phys.shapes;

import net.minecraft.core.Direction;

public final class VoxelShape {
    public static final VoxelShape EMPTY = new VoxelShape(false);
    public static final VoxelShape BLOCK = new VoxelShape(true);

    private final boolean full;

    private VoxelShape(boolean full) { this.full = full; }

    public boolean isEmpty() { return !full; }

    /** The highest coordinate along the axis, within the block (0 for an empty shape). */
    public double max(Direction.Axis axis) { return full ? 1.0 : 0.0; }
}
