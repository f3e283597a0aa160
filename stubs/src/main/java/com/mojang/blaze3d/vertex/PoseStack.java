// Stand-in for Mojang's PoseStack (a stack of transforms, on JOML), so that the mod runs here.
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;

import org.joml.Matrix4f;
import org.joml.Quaternionf;

public class PoseStack {
    private final Deque<Pose> poses = new ArrayDeque<>();

    public PoseStack() {
        poses.push(new Pose(new Matrix4f()));
    }

    public void pushPose() { poses.push(new Pose(new Matrix4f(last().pose()))); }

    public void popPose() {
        if (poses.size() == 1) throw new IllegalStateException("Pose stack underflow");
        poses.pop();
    }

    public Pose last() { return poses.peek(); }

    public boolean clear() { return poses.size() == 1; }

    public void translate(float x, float y, float z) { last().pose().translate(x, y, z); }

    public void translate(double x, double y, double z) { translate((float) x, (float) y, (float) z); }

    public void scale(float x, float y, float z) { last().pose().scale(x, y, z); }

    public void mulPose(Quaternionf rotation) { last().pose().rotate(rotation); }

    /**
     * The game's Pose also carries a normal matrix, which scale and mulPose keep updated; this one
     * holds only the position matrix.
     */
    public record Pose(Matrix4f pose) {}
}
