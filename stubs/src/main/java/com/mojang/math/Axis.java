// Stand-in for Mojang's Axis (rotations about the three axes), so that the mod runs here.
package com.mojang.math;

import org.joml.Quaternionf;

@FunctionalInterface
public interface Axis {
    Axis XP = rad -> new Quaternionf().rotationX(rad);
    Axis YP = rad -> new Quaternionf().rotationY(rad);
    Axis ZP = rad -> new Quaternionf().rotationZ(rad);

    Quaternionf rotation(float radians);

    default Quaternionf rotationDegrees(float degrees) {
        return rotation(degrees * (float) Math.PI / 180.0F);
    }
}
