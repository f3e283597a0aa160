// Stand-in for the game's EntityDimensions, so that the mod runs here.
package net.minecraft.world.entity;

import net.minecraft.world.phys.AABB;

public record EntityDimensions(float width, float height, float eyeHeight, boolean fixed) {
    public static EntityDimensions scalable(float width, float height) {
        return new EntityDimensions(width, height, height * 0.85F, false);
    }

    public static EntityDimensions fixed(float width, float height) {
        return new EntityDimensions(width, height, height * 0.85F, true);
    }

    public EntityDimensions scale(float factor) {
        return fixed || factor == 1.0F ? this
                : new EntityDimensions(width * factor, height * factor, eyeHeight * factor, false);
    }

    public EntityDimensions withEyeHeight(float eye) { return new EntityDimensions(width, height, eye, fixed); }

    /** The box of an entity of this size standing at x, y, z. */
    public AABB makeBoundingBox(double x, double y, double z) {
        double r = width / 2.0;
        return new AABB(x - r, y, z - r, x + r, y + height, z + r);
    }
}
