// Stand-in for the game's WalkAnimationState (how far and how fast the limbs swing), so that the mod runs here.
package net.minecraft.world.entity;

import net.minecraft.util.Mth;

public class WalkAnimationState {
    private float speedOld;
    private float speed;
    private float position;

    public void update(float targetSpeed, float factor) {
        speedOld = speed;
        speed += (targetSpeed - speed) * factor;
        position += speed;
    }

    public float speed(float partial) { return Mth.lerp(partial, speedOld, speed); }

    public float position(float partial) { return position - speed * (1.0F - partial); }
}
