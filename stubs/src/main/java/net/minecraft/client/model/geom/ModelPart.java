// Stand-in for the game's ModelPart, so that the mod runs here: a tree of named parts, each with its boxes and a
// pose that animation writes and resetPose restores. Nothing is drawn.
package net.minecraft.client.model.geom;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

import org.joml.Quaternionf;

public final class ModelPart {
    public float x, y, z;
    public float xRot, yRot, zRot;
    public float xScale = 1.0F, yScale = 1.0F, zScale = 1.0F;
    public boolean visible = true;
    private final int cubes;
    private final Map<String, ModelPart> children;
    private PartPose initialPose = PartPose.ZERO;

    public ModelPart(int cubes, Map<String, ModelPart> children) {
        this.cubes = cubes;
        this.children = children;
    }

    public ModelPart getChild(String name) {
        ModelPart child = children.get(name);
        if (child == null) throw new NoSuchElementException("Can't find part " + name);
        return child;
    }

    public boolean hasChild(String name) { return children.containsKey(name); }

    public int cubeCount() { return cubes; }

    public void setInitialPose(PartPose pose) {
        initialPose = pose;
        loadPose(pose);
    }

    public PartPose getInitialPose() { return initialPose; }

    public void loadPose(PartPose pose) {
        x = pose.x();
        y = pose.y();
        z = pose.z();
        xRot = pose.xRot();
        yRot = pose.yRot();
        zRot = pose.zRot();
        xScale = yScale = zScale = 1.0F;
    }

    public void resetPose() { loadPose(initialPose); }

    public PartPose storePose() { return PartPose.offsetAndRotation(x, y, z, xRot, yRot, zRot); }

    /** This part and every part below it. */
    public List<ModelPart> getAllParts() {
        List<ModelPart> all = new ArrayList<>();
        all.add(this);
        for (ModelPart child : children.values()) all.addAll(child.getAllParts());
        return all;
    }

    /** Moves the pose stack to this part's pivot, turned and scaled as the part is (pixels are 1/16 block). */
    public void translateAndRotate(PoseStack poseStack) {
        poseStack.translate(x / 16.0F, y / 16.0F, z / 16.0F);
        if (xRot != 0 || yRot != 0 || zRot != 0) poseStack.mulPose(new Quaternionf().rotationZYX(zRot, yRot, xRot));
        if (xScale != 1 || yScale != 1 || zScale != 1) poseStack.scale(xScale, yScale, zScale);
    }
}
