// Stand-in for the game's BoundingBox (a box of whole blocks, bounds included), so that the mod runs here.
package net.minecraft.world.level.levelgen.structure;

import net.minecraft.core.BlockPos;

public class BoundingBox {
    private final int minX, minY, minZ, maxX, maxY, maxZ;

    public BoundingBox(int minX, int minY, int minZ, int maxX, int maxY, int maxZ) {
        this.minX = Math.min(minX, maxX);
        this.minY = Math.min(minY, maxY);
        this.minZ = Math.min(minZ, maxZ);
        this.maxX = Math.max(minX, maxX);
        this.maxY = Math.max(minY, maxY);
        this.maxZ = Math.max(minZ, maxZ);
    }

    public int minX() { return minX; }

    public int minY() { return minY; }

    public int minZ() { return minZ; }

    public int maxX() { return maxX; }

    public int maxY() { return maxY; }

    public int maxZ() { return maxZ; }

    public boolean isInside(int x, int y, int z) {
        return x >= minX && x <= maxX && y >= minY && y <= maxY && z >= minZ && z <= maxZ;
    }

    public boolean isInside(BlockPos p) { return isInside(p.getX(), p.getY(), p.getZ()); }

    public boolean intersects(BoundingBox o) {
        return maxX >= o.minX && minX <= o.maxX && maxY >= o.minY && minY <= o.maxY && maxZ >= o.minZ && minZ <= o.maxZ;
    }

    @Override public String toString() {
        return "BoundingBox[" + minX + ", " + minY + ", " + minZ + " -> " + maxX + ", " + maxY + ", " + maxZ + "]";
    }
}
