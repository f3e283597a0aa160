/*
 * Builds the Cragback's adult and baby meshes and poses them each frame from a
 * CragbackRenderState. setupAnim first tilts, lifts and sways the body, then moves the head and
 * the four hips with onBody so they follow that tilt. It then calls solveLeg per leg to aim each
 * chain at its foot target. The legs are children of the root, not of the body, so their hip
 * positions are placed by hand each frame. onBody reads body.xRot and body.zRot, so the body must
 * be posed before the head and hips.
 */
package com.lansaza.alterna.client.model;

import com.lansaza.alterna.client.render.state.CragbackRenderState;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.util.Mth;

/** Cragback model (adult and baby layers) whose legs are posed each frame by a two-bone solve that places the
 *  feet on the targets from the render state, with the head and hips following the tilted body. */
public class CragbackModel extends EntityModel<CragbackRenderState> {
    /**
     * Per-size constants: thigh and shin equal the child offsets of the lower leg and foot in the
     * matching layer, foot is the foot box height, body and head give the part pivots, and hips
     * holds one x, y, z pivot per leg in leg-array order.
     */
    private record Rig(float thigh, float shin, float foot, float bodyX, float bodyY, float bodyZ, float headX,
            float headY, float headZ, float headPitch, float[][] hips) {}

    /**
     * Values mirror createBodyLayer: body offset (0, 6, 2), head offset (0, 1, -19) with 0.38
     * pitch, and hip offsets (±8, 9, -13 or 15).
     */
    private static final Rig ADULT = new Rig(7.5F, 5.5F, 2.0F, 0, 6, 2, 0, 1, -19, 0.38F,
            new float[][] {{-8, 9, -13}, {8, 9, -13}, {-8, 9, 15}, {8, 9, 15}});
    /**
     * Values mirror createBabyLayer: lower-leg offset 3.5, foot offset 3, foot height 1, and the
     * baby body, head and leg offsets.
     */
    private static final Rig BABY = new Rig(3.5F, 3.0F, 1.0F, 0, 13, 1, 0, 12, -8, 0.30F,
            new float[][] {{-4, 16.5F, -6.5F}, {4, 16.5F, -6.5F}, {-4, 16.5F, 7.5F}, {4, 16.5F, 7.5F}});
    private final Rig rig;
    private final ModelPart body, head, tail, rightEar, leftEar;
    /**
     * Indexed 0 right front, 1 left front, 2 right hind, 3 left hind, the same order as rig.hips;
     * indices below 2 are treated as front legs.
     */
    private final ModelPart[] legs = new ModelPart[4], lowers = new ModelPart[4], feet = new ModelPart[4];

    /**
     * Uses the adult rig.
     */
    public CragbackModel(ModelPart root) {
        this(root, false);
    }

    /**
     * The flag only picks the rig numbers, so it must match the layer the root was baked from
     * (true for createBabyLayer) or the solved hips and bone lengths will not fit the mesh.
     */
    public CragbackModel(ModelPart root, boolean baby) {
        super(root);
        rig = baby ? BABY : ADULT;
        body = root.getChild("body");
        head = root.getChild("head");
        tail = body.getChild("tail");
        rightEar = head.getChild("right_ear");
        leftEar = head.getChild("left_ear");
        String[] names = {"right_front_leg", "left_front_leg", "right_hind_leg", "left_hind_leg"};
        for (int i = 0; i < 4; i++) {
            legs[i] = root.getChild(names[i]);
            // Child names are built from the leg name, so each layer must use the exact "_lower"
            // and "_foot" suffixes.
            lowers[i] = legs[i].getChild(names[i] + "_lower");
            feet[i] = lowers[i].getChild(names[i] + "_foot");
        }
    }

    /**
     * Adult mesh on a 256 by 256 texture. Each leg is a three-part chain of upper, lower and foot;
     * the 7.5 and 5.5 offsets are the bone lengths solveLeg uses.
     */
    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();
        PartDefinition body = root.addOrReplaceChild("body", CubeListBuilder.create().texOffs(0, 0)
                .addBox(-12F, -17F, -21F, 24, 21, 40).texOffs(128, 34).addBox(-10F, -19F, -19F, 20, 3, 30)
                .texOffs(128, 0).addBox(-11.5F, 1F, -17F, 23, 4, 30), PartPose.offset(0, 6, 2));
        body.addOrReplaceChild("shoulder_plate", CubeListBuilder.create().texOffs(132, 67)
                .addBox(-13.5F, -3F, -6F, 27, 6, 15).texOffs(228, 34).addBox(-14F, 0.5F, -4F, 3, 10, 11)
                .texOffs(228, 55).mirror().addBox(11F, 0.5F, -4F, 3, 10, 11).mirror(false),
                PartPose.offset(0, -17, -14));
        body.addOrReplaceChild("hip_plate", CubeListBuilder.create().texOffs(132, 88)
                .addBox(-12.5F, -2.6F, -5F, 25, 4, 14).texOffs(216, 76).addBox(-13F, 1F, -3F, 3, 8, 11)
                .texOffs(58, 83).mirror().addBox(10F, 1F, -3F, 3, 8, 11).mirror(false),
                PartPose.offset(0, -17, 8));
        body.addOrReplaceChild("fin_front", CubeListBuilder.create().texOffs(102, 67)
                .addBox(-1.5F, -9F, -6F, 3, 10, 12).texOffs(234, 0).addBox(-1F, -14F, -4F, 2, 5, 8),
                PartPose.offsetAndRotation(0, -19, -10, 0.12F, 0, 0));
        body.addOrReplaceChild("fin_back", CubeListBuilder.create().texOffs(122, 106)
                .addBox(-1F, -7F, -5F, 2, 8, 10).texOffs(234, 24).addBox(-0.5F, -10F, -3F, 1, 3, 6),
                PartPose.offsetAndRotation(0, -19, 6, 0.2F, 0, 0));
        PartDefinition head = root.addOrReplaceChild("head", CubeListBuilder.create().texOffs(0, 61)
                .addBox(-8F, -9F, -13F, 16, 16, 13).texOffs(58, 61).addBox(-6.5F, -6F, -22F, 13, 13, 9)
                .texOffs(122, 134).addBox(-5.5F, 6F, -21F, 11, 3, 8).texOffs(32, 122)
                .addBox(-9F, -11F, -4F, 18, 7, 7), PartPose.offsetAndRotation(0, 1, -19, 0.38F, 0, 0));
        head.addOrReplaceChild("horn", CubeListBuilder.create().texOffs(146, 106)
                .addBox(-3.5F, -9F, -3.5F, 7, 9, 7).texOffs(36, 90).addBox(-2.5F, -15F, -2.5F, 5, 6, 5)
                .texOffs(216, 67).addBox(-1.5F, -19F, -1.5F, 3, 4, 3),
                PartPose.offsetAndRotation(0, -5, -18.5F, -0.15F, 0, 0));
        head.addOrReplaceChild("horn_small",
                CubeListBuilder.create().texOffs(104, 107).addBox(-2F, -4F, -2F, 4, 4, 4),
                PartPose.offsetAndRotation(0, -9, -10, -0.1F, 0, 0));
        head.addOrReplaceChild("right_ear",
                CubeListBuilder.create().texOffs(102, 61).addBox(-3F, -1F, -0.7F, 3, 2, 3),
                PartPose.offsetAndRotation(-7, -6, -3, 0, 0, -0.5F));
        head.addOrReplaceChild("left_ear",
                CubeListBuilder.create().texOffs(114, 61).mirror().addBox(0F, -1F, -0.7F, 3, 2, 3).mirror(false),
                PartPose.offsetAndRotation(7, -6, -3, 0, 0, 0.5F));
        PartDefinition rightFrontLegPart = root.addOrReplaceChild("right_front_leg",
                CubeListBuilder.create().texOffs(86, 89).addBox(-4.5F, -1F, -4.5F, 9, 9, 9),
                PartPose.offset(-8, 9, -13));
        // Lower leg pivots 7.5 below the hip, matching ADULT.thigh.
        PartDefinition rightFrontLegLowerPart = rightFrontLegPart.addOrReplaceChild("right_front_leg_lower",
                CubeListBuilder.create().texOffs(174, 106).addBox(-4F, -1F, -4F, 8, 7, 8),
                PartPose.offset(0, 7.5F, 0));
        // Foot pivots 5.5 below the knee, matching ADULT.shin; its 2-high box hangs down from that
        // pivot.
        rightFrontLegLowerPart.addOrReplaceChild("right_front_leg_foot",
                CubeListBuilder.create().texOffs(82, 122).addBox(-5F, 0F, -5F, 10, 2, 10),
                PartPose.offset(0, 5.5F, 0));
        PartDefinition leftFrontLegPart = root.addOrReplaceChild("left_front_leg",
                CubeListBuilder.create().texOffs(0, 90).mirror().addBox(-4.5F, -1F, -4.5F, 9, 9, 9).mirror(false),
                PartPose.offset(8, 9, -13));
        PartDefinition leftFrontLegLowerPart = leftFrontLegPart.addOrReplaceChild("left_front_leg_lower",
                CubeListBuilder.create().texOffs(72, 107).mirror().addBox(-4F, -1F, -4F, 8, 7, 8).mirror(false),
                PartPose.offset(0, 7.5F, 0));
        leftFrontLegLowerPart.addOrReplaceChild("left_front_leg_foot",
                CubeListBuilder.create().texOffs(146, 122).mirror().addBox(-5F, 0F, -5F, 10, 2, 10).mirror(false),
                PartPose.offset(0, 5.5F, 0));
        PartDefinition rightHindLegPart = root.addOrReplaceChild("right_hind_leg",
                CubeListBuilder.create().texOffs(210, 95).addBox(-4.5F, -1F, -4.5F, 9, 9, 9),
                PartPose.offset(-8, 9, 15));
        PartDefinition rightHindLegLowerPart = rightHindLegPart.addOrReplaceChild("right_hind_leg_lower",
                CubeListBuilder.create().texOffs(0, 108).addBox(-4F, -1F, -4F, 8, 7, 8),
                PartPose.offset(0, 7.5F, 0));
        rightHindLegLowerPart.addOrReplaceChild("right_hind_leg_foot",
                CubeListBuilder.create().texOffs(186, 128).addBox(-5F, 0F, -5F, 10, 2, 10),
                PartPose.offset(0, 5.5F, 0));
        PartDefinition leftHindLegPart = root.addOrReplaceChild("left_hind_leg",
                CubeListBuilder.create().texOffs(36, 102).mirror().addBox(-4.5F, -1F, -4.5F, 9, 9, 9).mirror(false),
                PartPose.offset(8, 9, 15));
        PartDefinition leftHindLegLowerPart = leftHindLegPart.addOrReplaceChild("left_hind_leg_lower",
                CubeListBuilder.create().texOffs(206, 113).mirror().addBox(-4F, -1F, -4F, 8, 7, 8).mirror(false),
                PartPose.offset(0, 7.5F, 0));
        leftHindLegLowerPart.addOrReplaceChild("left_hind_leg_foot",
                CubeListBuilder.create().texOffs(82, 134).mirror().addBox(-5F, 0F, -5F, 10, 2, 10).mirror(false),
                PartPose.offset(0, 5.5F, 0));
        // Tail is a body child, so it inherits the body tilt and sway.
        body.addOrReplaceChild("tail", CubeListBuilder.create().texOffs(234, 13)
                .addBox(-1.5F, 0F, 0F, 3, 3, 8), PartPose.offsetAndRotation(0, -13, 19, 0.6F, 0, 0));
        return LayerDefinition.create(mesh, 256, 256);
    }

    /**
     * Baby mesh on a 128 by 64 texture, with the same part names and hierarchy as the adult so the
     * constructor finds every child.
     */
    public static LayerDefinition createBabyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();
        PartDefinition body = root.addOrReplaceChild("body", CubeListBuilder.create().texOffs(0, 0)
                .addBox(-6F, -5F, -9F, 12, 10, 17).texOffs(0, 27).addBox(-4F, -6.4F, -6F, 8, 2, 11)
                .texOffs(58, 17).addBox(-5.5F, 4.2F, -7F, 11, 1, 14),
                PartPose.offset(0, 13, 1));
        body.addOrReplaceChild("fin_front",
                CubeListBuilder.create().texOffs(114, 0).addBox(-1F, -3F, -2F, 2, 3, 4),
                PartPose.offsetAndRotation(0, -6, -3, 0.15F, 0, 0));
        body.addOrReplaceChild("fin_back",
                CubeListBuilder.create().texOffs(20, 40).addBox(-0.5F, -2F, -1.5F, 1, 2, 3),
                PartPose.offsetAndRotation(0, -6, 3, 0.25F, 0, 0));
        body.addOrReplaceChild("tail", CubeListBuilder.create().texOffs(92, 10)
                .addBox(-1F, 0F, 0F, 2, 2, 4), PartPose.offsetAndRotation(0, -3, 8, 0.6F, 0, 0));
        PartDefinition head = root.addOrReplaceChild("head", CubeListBuilder.create().texOffs(58, 0)
                .addBox(-4.5F, -5F, -7F, 9, 9, 8).texOffs(92, 0).addBox(-3.5F, -2F, -11F, 7, 6, 4),
                PartPose.offsetAndRotation(0, 12, -8, 0.3F, 0, 0));
        head.addOrReplaceChild("horn",
                CubeListBuilder.create().texOffs(28, 40).addBox(-1F, -2F, -1F, 2, 2, 2),
                PartPose.offsetAndRotation(0, -2, -10, -0.2F, 0, 0));
        head.addOrReplaceChild("right_ear",
                CubeListBuilder.create().texOffs(114, 7).addBox(-2F, -0.5F, -0.6F, 2, 1, 2),
                PartPose.offsetAndRotation(-4.5F, -4, -2, 0, 0, -0.5F));
        head.addOrReplaceChild("left_ear",
                CubeListBuilder.create().texOffs(114, 40).mirror().addBox(0F, -0.5F, -0.6F, 2, 1, 2)
                        .mirror(false),
                PartPose.offsetAndRotation(4.5F, -4, -2, 0, 0, 0.5F));
        PartDefinition rightFrontLegPart = root.addOrReplaceChild("right_front_leg",
                CubeListBuilder.create().texOffs(108, 10).addBox(-2.5F, -1F, -2.5F, 5, 5, 5),
                PartPose.offset(-4, 16.5F, -6.5F));
        // Knee offset 3.5 and foot offset 3 below match BABY.thigh and BABY.shin.
        PartDefinition rightFrontLegLowerPart = rightFrontLegPart.addOrReplaceChild("right_front_leg_lower",
                CubeListBuilder.create().texOffs(58, 32).addBox(-2F, -1F, -2F, 4, 4, 4),
                PartPose.offset(0, 3.5F, 0));
        rightFrontLegLowerPart.addOrReplaceChild("right_front_leg_foot",
                CubeListBuilder.create().texOffs(0, 40).addBox(-2.5F, 0F, -2.5F, 5, 1, 5),
                PartPose.offset(0, 3, 0));
        PartDefinition leftFrontLegPart = root.addOrReplaceChild("left_front_leg",
                CubeListBuilder.create().texOffs(108, 20).mirror().addBox(-2.5F, -1F, -2.5F, 5, 5, 5)
                        .mirror(false),
                PartPose.offset(4, 16.5F, -6.5F));
        PartDefinition leftFrontLegLowerPart = leftFrontLegPart.addOrReplaceChild("left_front_leg_lower",
                CubeListBuilder.create().texOffs(74, 32).mirror().addBox(-2F, -1F, -2F, 4, 4, 4).mirror(false),
                PartPose.offset(0, 3.5F, 0));
        leftFrontLegLowerPart.addOrReplaceChild("left_front_leg_foot",
                CubeListBuilder.create().texOffs(54, 40).mirror().addBox(-2.5F, 0F, -2.5F, 5, 1, 5)
                        .mirror(false),
                PartPose.offset(0, 3, 0));
        PartDefinition rightHindLegPart = root.addOrReplaceChild("right_hind_leg",
                CubeListBuilder.create().texOffs(38, 27).addBox(-2.5F, -1F, -2.5F, 5, 5, 5),
                PartPose.offset(-4, 16.5F, 7.5F));
        PartDefinition rightHindLegLowerPart = rightHindLegPart.addOrReplaceChild("right_hind_leg_lower",
                CubeListBuilder.create().texOffs(90, 32).addBox(-2F, -1F, -2F, 4, 4, 4),
                PartPose.offset(0, 3.5F, 0));
        rightHindLegLowerPart.addOrReplaceChild("right_hind_leg_foot",
                CubeListBuilder.create().texOffs(74, 40).addBox(-2.5F, 0F, -2.5F, 5, 1, 5),
                PartPose.offset(0, 3, 0));
        PartDefinition leftHindLegPart = root.addOrReplaceChild("left_hind_leg",
                CubeListBuilder.create().texOffs(108, 30).mirror().addBox(-2.5F, -1F, -2.5F, 5, 5, 5)
                        .mirror(false),
                PartPose.offset(4, 16.5F, 7.5F));
        PartDefinition leftHindLegLowerPart = leftHindLegPart.addOrReplaceChild("left_hind_leg_lower",
                CubeListBuilder.create().texOffs(38, 37).mirror().addBox(-2F, -1F, -2F, 4, 4, 4).mirror(false),
                PartPose.offset(0, 3.5F, 0));
        leftHindLegLowerPart.addOrReplaceChild("left_hind_leg_foot",
                CubeListBuilder.create().texOffs(94, 40).mirror().addBox(-2.5F, 0F, -2.5F, 5, 1, 5)
                        .mirror(false),
                PartPose.offset(0, 3, 0));
        return LayerDefinition.create(mesh, 128, 64);
    }

    @Override
    public void setupAnim(CragbackRenderState state) {
        // The += steps below build on the parts' current pose, so they rely on that pose being
        // back at its default once this call returns.
        super.setupAnim(state);
        float age = state.ageInTicks;
        // Body is pitched and rolled against the state values only while the legs are active;
        // otherwise it stays level.
        float pitch = state.legsActive ? -state.bodyPitch : 0F;
        float roll = state.legsActive ? -state.bodyRoll : 0F;
        // Lift is the downward body shift minus the step bob, and it is also passed to onBody so
        // the head and hips move with the body.
        float lift = state.legsActive ? state.bodyDrop - state.stepBob : 0F;
        // Idle breathing of ±0.25 with a period near 105 ticks; it moves only the body, because
        // onBody adds lift but not breathe.
        float breathe = Mth.sin(age * 0.06F) * 0.25F;
        body.xRot = pitch;
        body.zRot = roll + (state.legsActive ? state.stepSway : 0F);
        body.y += lift + breathe;
        // Example, adult with pitch 0.1 and no roll: the head pivot relative to the body is (0,
        // -5, -21), which rotates to (0, -2.88, -21.39), so the head lands at (0, 3.12 + lift,
        // -19.39).
        float[] hp = onBody(rig.headX(), rig.headY(), rig.headZ(), lift);
        head.x = hp[0];
        head.y = hp[1];
        head.z = hp[2];
        // Head yaw and pitch follow 60% and 50% of the look angles, converted from degrees.
        head.yRot = state.yRot * Mth.DEG_TO_RAD * 0.6F;
        head.xRot = rig.headPitch() + pitch + state.xRot * Mth.DEG_TO_RAD * 0.5F + state.stepBob * 0.03F;
        head.zRot = body.zRot * 0.6F;
        // The stronger of eating and drinking drives one blend toward a lowered head pitch of 1.05
        // plus body pitch.
        float low = Math.max(state.eatAnimation, state.drinkAnimation);
        if (low > 0F) {
            head.xRot = Mth.lerp(low, head.xRot, 1.05F + pitch);
            // k scales the drop to the rig size: 1 for the adult and about 0.47 for the baby, so a
            // full blend lowers the head 5 or about 2.3 units.
            float k = rig.thigh() / 7.5F;
            head.y += low * 5F * k;
            head.z -= low * 1.5F * k;
            // Eating adds a fast nod and drinking a slower bob, each scaled by its own progress.
            if (state.eatAnimation > 0F) {
                head.xRot += Mth.sin(age * 1.6F) * 0.06F * state.eatAnimation;
            }
            if (state.drinkAnimation > 0F) {
                head.y += Mth.sin(age * 0.9F) * 0.4F * state.drinkAnimation;
            }
        }
        // Charging runs after the eat blend and replaces the head pitch outright, while its 2-unit
        // drop adds to any eating drop.
        if (state.charging) {
            head.xRot = 0.75F + pitch;
            head.y += 2F;
        }
        rightEar.zRot += Mth.sin(age * 0.11F) * 0.08F;
        leftEar.zRot -= Mth.sin(age * 0.13F + 1F) * 0.08F;
        // Tail yaw combines a slow idle swing with 1.5 times the body roll and sway.
        tail.yRot = Mth.sin(age * 0.15F) * 0.25F + body.zRot * 1.5F;
        // Walking lifts the tail by up to 0.3, since the speed is capped at 1.
        tail.xRot += Math.min(1F, state.walkAnimationSpeed) * 0.3F;
        for (int i = 0; i < 4; i++) {
            // Hip pivots are the rest offsets carried through the body's tilt and lift.
            float[] hip = onBody(rig.hips()[i][0], rig.hips()[i][1], rig.hips()[i][2], lift);
            float fx, fy, fz;
            // State foot Y is lowered by the foot height so the top of the foot box is aimed at;
            // the box then spans down to the target.
            if (state.legsActive) {
                fx = state.footX[i];
                fy = state.footY[i] - rig.foot();
                fz = state.footZ[i];
            } else {
                fx = rig.hips()[i][0];
                // Inactive legs aim straight below the rest hip, with the foot resting on model
                // ground at y 24.
                fy = 24F - rig.foot();
                fz = rig.hips()[i][2];
            }
            // Front legs (i < 2) bend one way and hind legs the other.
            solveLeg(i, hip[0], hip[1], hip[2], fx, fy, fz, i < 2);
        }
    }

    /**
     * Rotates a point about the body pivot by body.xRot and then body.zRot, then adds lift to y;
     * body yaw is not applied.
     */
    private float[] onBody(float x, float y, float z, float lift) {
        float dx = x - rig.bodyX(), dy = y - rig.bodyY(), dz = z - rig.bodyZ();
        float cx = Mth.cos(body.xRot), sx = Mth.sin(body.xRot);
        // X rotation turns the y and z offsets only.
        float y1 = dy * cx - dz * sx, z1 = dy * sx + dz * cx;
        float cz = Mth.cos(body.zRot), sz = Mth.sin(body.zRot);
        // Z rotation then turns x and the already pitched y.
        float x2 = dx * cz - y1 * sz, y2 = dx * sz + y1 * cz;
        return new float[] {rig.bodyX() + x2, rig.bodyY() + lift + y2, rig.bodyZ() + z1};
    }

    /** Places the upper leg at the hip and solves the two-bone chain toward the foot target, stretching the shin
     *  when the target is out of reach. */
    private void solveLeg(int i, float hx, float hy, float hz, float tx, float ty, float tz, boolean jointForward) {
        ModelPart upper = legs[i], lower = lowers[i], foot = feet[i];
        // The upper leg is moved to the hip every frame because it is a root child and does not
        // follow the body.
        upper.x = hx;
        upper.y = hy;
        upper.z = hz;
        float dx = tx - hx, dy = ty - hy, dz = tz - hz;
        // down is the target distance in the x-y plane, used for both side swing and forward
        // angle.
        float down = Mth.sqrt(dx * dx + dy * dy);
        // Side swing toward the target; the 0.01 floor keeps the leg pointing downward when the
        // target sits level with or above the hip. Example: dx 2, dy 13 gives about -0.15.
        upper.zRot = -(float) Math.atan2(dx, Math.max(0.01F, dy));
        // need is the straight hip-to-target distance.
        float need = Mth.sqrt(down * down + dz * dz);
        // The shin grows only when need exceeds 0.99 thigh plus shin, up to 1.45 times. Adult,
        // need 13: (13 - 7.425) / 5.5 gives about 1.014.
        float stretch = Mth.clamp((need - rig.thigh() * 0.99F) / rig.shin(), 1F, 1.45F);
        float shin = rig.shin() * stretch;
        // Scaling the lower part also moves the foot pivot to the end of the longer shin.
        lower.yScale = stretch;
        // The foot is a child of the lower part and inherits its scale, so the inverse keeps the
        // foot box its normal height.
        foot.yScale = 1F / stretch;
        // r keeps the triangle solvable: at least 0.5 longer than the bone difference, which also
        // avoids a zero divisor below, and just short of full reach.
        float r = Mth.clamp(need, Math.abs(rig.thigh() - shin) + 0.5F, (rig.thigh() + shin) * 0.995F);
        // theta is the forward angle of the target within the leg's swing plane.
        float theta = (float) Math.atan2(dz, down);
        // alpha is the hip angle between the thigh and the hip-to-target line, from the law of
        // cosines; the extra clamp guards float rounding.
        float alpha = (float) Math.acos(Mth.clamp((rig.thigh() * rig.thigh() + r * r - shin * shin)
                / (2F * rig.thigh() * r), -1F, 1F));
        // beta is the knee angle between thigh and shin; Mth.PI minus beta is the knee bend, 0
        // when straight.
        float beta = (float) Math.acos(Mth.clamp((rig.thigh() * rig.thigh() + shin * shin - r * r)
                / (2F * rig.thigh() * shin), -1F, 1F));
        // Front legs swing the thigh back by alpha and bend the knee positively; hind legs mirror
        // both signs.
        if (jointForward) {
            upper.xRot = theta - alpha;
            lower.xRot = Mth.PI - beta;
        } else {
            upper.xRot = theta + alpha;
            lower.xRot = -(Mth.PI - beta);
        }
        // The foot cancels the summed pitch and side swing of the chain above it, so it stays
        // level with the root regardless of the knee.
        foot.xRot = -(upper.xRot + lower.xRot);
        foot.zRot = -upper.zRot;
    }
}
