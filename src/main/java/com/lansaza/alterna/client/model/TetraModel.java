/*
 * Builds the adult and baby meshes for a four-winged flying creature and poses them each frame
 * from a TetraRenderState. Both layer builders create the same part tree under the same names, so
 * the constructor can look up the parts in either baked root; the baby flag only chooses the beak
 * offset and the item scale. setupAnim sets the neck, head, jaw and tail first, then picks one of
 * three poses: perched, walking or flying (with a diving variant). translateToBeak repeats the
 * root-to-jaw chain so that a held item can be drawn at the jaw.
 */
package com.lansaza.alterna.client.model;

import com.lansaza.alterna.client.render.state.TetraRenderState;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.EnumSet;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.core.Direction;
import net.minecraft.util.Mth;

/**
 * Tetra model: a snouted, jaw-hinged head on a neck, a two-part tail, and four
 * two-part wings with flat membranes. Has separate adult and baby layers and
 * perched, walking and flying poses.
 */
public class TetraModel extends EntityModel<TetraRenderState> {

    /**
     * body is the only child of the root, and the neck, tail and four wings hang from it, so its
     * xRot and y offset in setupAnim move the whole figure; head and jaw come through the neck.
     */
    private final ModelPart body;
    private final ModelPart neck;
    private final ModelPart head;
    private final ModelPart jaw;
    private final ModelPart tail;
    private final ModelPart tailTip;
    private final ModelPart rightFrontWing;
    private final ModelPart leftFrontWing;
    /**
     * Each tip is a child of its wing, so a tip's rotation is applied on top of the wing's, and a
     * tip zRot bends the wing further at the joint.
     */
    private final ModelPart rightFrontWingTip;
    private final ModelPart leftFrontWingTip;
    private final ModelPart rightHindWing;
    private final ModelPart leftHindWing;
    private final ModelPart rightHindWingTip;
    private final ModelPart leftHindWingTip;
    /**
     * The baby flag sets the beak offset and the held item scale; it must match the layer the root
     * was baked from, because the parts themselves do not show which layer was used.
     */
    private final boolean baby;

    /**
     * Defaults to the adult offsets in translateToBeak and heldItemScale.
     */
    public TetraModel(ModelPart root) {
        this(root, false);
    }

    /**
     * Every name fetched here exists in both layer builders with the same parent, so either layer
     * works; a layer without one of these names makes the lookup fail here, at construction time.
     */
    public TetraModel(ModelPart root, boolean baby) {
        super(root);
        this.baby = baby;
        this.body = root.getChild("body");
        this.neck = this.body.getChild("neck");
        this.head = this.neck.getChild("head");
        this.jaw = this.head.getChild("jaw");
        this.tail = this.body.getChild("tail");
        this.tailTip = this.tail.getChild("tail_tip");
        this.rightFrontWing = this.body.getChild("right_front_wing");
        this.leftFrontWing = this.body.getChild("left_front_wing");
        this.rightFrontWingTip = this.rightFrontWing.getChild("right_front_wing_tip");
        this.leftFrontWingTip = this.leftFrontWing.getChild("left_front_wing_tip");
        this.rightHindWing = this.body.getChild("right_hind_wing");
        this.leftHindWing = this.body.getChild("left_hind_wing");
        this.rightHindWingTip = this.rightHindWing.getChild("right_hind_wing_tip");
        this.leftHindWingTip = this.leftHindWing.getChild("left_hind_wing_tip");
    }

    /**
     * Adult mesh on a 128x128 texture. Boxes with zero thickness and one listed face (EAST for the
     * head crest and tail fin, UP for the membranes and tail vanes) become single flat quads.
     * Right wings extend toward negative X from pivots at x -3.5; left wings extend toward
     * positive X from 3.5, and their boxes use mirror() so the texture is flipped to match.
     */
    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();

        // Body pivot at y 16; the second box is a thin plate whose top at y 2.6 sits just inside
        // the main box's underside at 3.5.
        PartDefinition body = root.addOrReplaceChild("body", CubeListBuilder.create()
                .texOffs(26, 0).addBox(-3.5F, -3.5F, -6.0F, 7.0F, 7.0F, 13.0F)
                .texOffs(82, 32).addBox(-3.0F, 2.6F, -5.0F, 6.0F, 1.0F, 10.0F), PartPose.offsetAndRotation(0.0F, 16.0F, 0.0F, 0.0F, 0.0F, 0.0F));

        // The neck is pitched -0.35 and the head +0.35 below, so at rest the head is level with
        // the body.
        PartDefinition neck = body.addOrReplaceChild("neck", CubeListBuilder.create()
                .texOffs(0, 48).addBox(-1.5F, -1.5F, -6.0F, 3.0F, 4.0F, 7.0F), PartPose.offsetAndRotation(0.0F, -1.5F, -5.5F, -0.35F, 0.0F, 0.0F));

        // Besides the head block, this adds a crest quad facing EAST only, and a thin snout box
        // that reaches to z -15.
        PartDefinition head = neck.addOrReplaceChild("head", CubeListBuilder.create()
                .texOffs(58, 32).addBox(-2.5F, -4.0F, -6.0F, 5.0F, 5.0F, 7.0F)
                .texOffs(0, 0).addBox(0.0F, -12.0F, -3.0F, 0.0F, 9.0F, 13.0F, EnumSet.of(Direction.EAST))
                .texOffs(104, 43).addBox(-1.0F, -2.0F, -15.0F, 2.0F, 2.0F, 9.0F), PartPose.offsetAndRotation(0.0F, 0.0F, -5.5F, 0.35F, 0.0F, 0.0F));

        // The jaw pivots at z -5.5, the front face of the head block, and its box runs 9 units
        // forward, so an xRot swings it down from that hinge.
        head.addOrReplaceChild("jaw", CubeListBuilder.create()
                .texOffs(104, 54).addBox(-1.0F, 0.0F, -9.0F, 2.0F, 1.0F, 9.0F), PartPose.offsetAndRotation(0.0F, 0.5F, -5.5F, 0.0F, 0.0F, 0.0F));

        PartDefinition rightFrontWing = body.addOrReplaceChild("right_front_wing", CubeListBuilder.create()
                .texOffs(80, 73).addBox(-15.0F, -1.0F, -1.5F, 15.0F, 2.0F, 3.0F)
                .texOffs(0, 37).addBox(-15.0F, 0.5F, 1.5F, 15.0F, 0.0F, 11.0F, EnumSet.of(Direction.UP)), PartPose.offsetAndRotation(-3.5F, -2.0F, -3.5F, 0.0F, 0.0F, 0.0F));
        // The tip pivot at x -15 is the outer end of the 15-wide wing bar, so the tip folds at
        // that joint; the hind wing uses 11 the same way.
        rightFrontWing.addOrReplaceChild("right_front_wing_tip", CubeListBuilder.create()
                .texOffs(118, 0).addBox(-1.0F, -1.5F, -4.0F, 2.0F, 2.0F, 3.0F)
                .texOffs(84, 13).addBox(-14.0F, -0.75F, -1.0F, 14.0F, 2.0F, 2.0F)
                .texOffs(66, 17).addBox(-14.0F, 0.5F, 1.0F, 14.0F, 0.0F, 15.0F, EnumSet.of(Direction.UP)), PartPose.offsetAndRotation(-15.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F));

        PartDefinition rightHindWing = body.addOrReplaceChild("right_hind_wing", CubeListBuilder.create()
                .texOffs(36, 74).addBox(-11.0F, -1.0F, -1.0F, 11.0F, 2.0F, 2.0F)
                .texOffs(0, 65).addBox(-11.0F, 0.5F, 1.0F, 11.0F, 0.0F, 9.0F, EnumSet.of(Direction.UP)), PartPose.offsetAndRotation(-3.5F, -0.8F, 3.5F, 0.0F, 0.0F, 0.0F));
        rightHindWing.addOrReplaceChild("right_hind_wing_tip", CubeListBuilder.create()
                .texOffs(118, 10).addBox(-1.0F, -1.0F, -3.0F, 2.0F, 2.0F, 2.0F)
                .texOffs(26, 20).addBox(-9.0F, -0.5F, -0.5F, 9.0F, 1.0F, 1.0F)
                .texOffs(20, 55).addBox(-9.0F, 0.5F, 0.5F, 9.0F, 0.0F, 10.0F, EnumSet.of(Direction.UP)), PartPose.offsetAndRotation(-11.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F));

        // mirror() is switched on for each box and off after it, so it affects only the texture of
        // that box.
        PartDefinition leftFrontWing = body.addOrReplaceChild("left_front_wing", CubeListBuilder.create()
                .mirror()
                .texOffs(0, 74).addBox(0.0F, -1.0F, -1.5F, 15.0F, 2.0F, 3.0F)
                .mirror(false)
                .texOffs(52, 44).mirror().addBox(0.0F, 0.5F, 1.5F, 15.0F, 0.0F, 11.0F, EnumSet.of(Direction.UP))
                .mirror(false), PartPose.offsetAndRotation(3.5F, -2.0F, -3.5F, 0.0F, 0.0F, 0.0F));
        leftFrontWing.addOrReplaceChild("left_front_wing_tip", CubeListBuilder.create()
                .mirror()
                .texOffs(118, 5).addBox(-1.0F, -1.5F, -4.0F, 2.0F, 2.0F, 3.0F)
                .mirror(false)
                .texOffs(20, 48).mirror().addBox(0.0F, -0.75F, -1.0F, 14.0F, 2.0F, 2.0F)
                .mirror(false)
                .texOffs(0, 22).mirror().addBox(0.0F, 0.5F, 1.0F, 14.0F, 0.0F, 15.0F, EnumSet.of(Direction.UP))
                .mirror(false), PartPose.offsetAndRotation(15.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F));

        PartDefinition leftHindWing = body.addOrReplaceChild("left_hind_wing", CubeListBuilder.create()
                .mirror()
                .texOffs(36, 78).addBox(0.0F, -1.0F, -1.0F, 11.0F, 2.0F, 2.0F)
                .mirror(false)
                .texOffs(40, 65).mirror().addBox(0.0F, 0.5F, 1.0F, 11.0F, 0.0F, 9.0F, EnumSet.of(Direction.UP))
                .mirror(false), PartPose.offsetAndRotation(3.5F, -0.8F, 3.5F, 0.0F, 0.0F, 0.0F));
        leftHindWing.addOrReplaceChild("left_hind_wing_tip", CubeListBuilder.create()
                .mirror()
                .texOffs(58, 20).addBox(-1.0F, -1.0F, -3.0F, 2.0F, 2.0F, 2.0F)
                .mirror(false)
                .texOffs(20, 52).mirror().addBox(0.0F, -0.5F, -0.5F, 9.0F, 1.0F, 1.0F)
                .mirror(false)
                .texOffs(58, 55).mirror().addBox(0.0F, 0.5F, 0.5F, 9.0F, 0.0F, 10.0F, EnumSet.of(Direction.UP))
                .mirror(false), PartPose.offsetAndRotation(11.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F));

        // The tail is a flat vane starting at z 6.5, just inside the body's rear face at 7, and
        // pitched 0.1.
        PartDefinition tail = body.addOrReplaceChild("tail", CubeListBuilder.create()
                .texOffs(84, 0).addBox(-2.0F, 0.0F, 0.0F, 4.0F, 0.0F, 13.0F, EnumSet.of(Direction.UP)), PartPose.offsetAndRotation(0.0F, -1.5F, 6.5F, 0.1F, 0.0F, 0.0F));
        // tail_tip pivots at z 13, the far end of the 13-long tail vane, and carries a vertical
        // fin and a wider flat vane.
        tail.addOrReplaceChild("tail_tip", CubeListBuilder.create()
                .texOffs(66, 0).addBox(0.0F, -4.0F, 0.0F, 0.0F, 8.0F, 9.0F, EnumSet.of(Direction.EAST))
                .texOffs(96, 64).addBox(-3.5F, 0.0F, 0.0F, 7.0F, 0.0F, 9.0F, EnumSet.of(Direction.UP)), PartPose.offsetAndRotation(0.0F, 0.0F, 13.0F, 0.0F, 0.0F, 0.0F));

        // The 128x128 size must match the adult texture, or the texOffs coordinates above map to
        // the wrong pixels.
        return LayerDefinition.create(mesh, 128, 128);
    }

    /**
     * Same names and hierarchy as the adult layer with smaller boxes, a body pivot lowered to y 20
     * and a 64x64 texture.
     */
    public static LayerDefinition createBabyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();

        PartDefinition body = root.addOrReplaceChild("body", CubeListBuilder.create()
                .texOffs(0, 0).addBox(-2.5F, -2.5F, -3.5F, 5.0F, 5.0F, 7.0F)
                .texOffs(44, 9).addBox(-2.0F, 2.1F, -3.0F, 4.0F, 1.0F, 6.0F), PartPose.offsetAndRotation(0.0F, 20.0F, 0.0F, 0.0F, 0.0F, 0.0F));
        PartDefinition neck = body.addOrReplaceChild("neck", CubeListBuilder.create()
                .texOffs(54, 16).addBox(-1.0F, -1.0F, -2.0F, 2.0F, 2.0F, 2.0F), PartPose.offsetAndRotation(0.0F, -1.5F, -3.0F, -0.35F, 0.0F, 0.0F));
        PartDefinition head = neck.addOrReplaceChild("head", CubeListBuilder.create()
                .texOffs(24, 0).addBox(-2.5F, -4.0F, -4.5F, 5.0F, 5.0F, 5.0F)
                .texOffs(44, 0).addBox(0.0F, -7.0F, -2.0F, 0.0F, 3.0F, 6.0F, EnumSet.of(Direction.EAST))
                .texOffs(12, 19).addBox(-0.5F, -2.0F, -7.5F, 1.0F, 1.0F, 3.0F), PartPose.offsetAndRotation(0.0F, -0.5F, -1.5F, 0.35F, 0.0F, 0.0F));
        // The baby jaw pivots at z -4.5, the head block's front face, and reaches 3 units forward.
        head.addOrReplaceChild("jaw", CubeListBuilder.create()
                .texOffs(20, 19).addBox(-0.5F, 0.0F, -3.0F, 1.0F, 1.0F, 3.0F), PartPose.offsetAndRotation(0.0F, -1.0F, -4.5F, 0.0F, 0.0F, 0.0F));

        PartDefinition rightFrontWing = body.addOrReplaceChild("right_front_wing", CubeListBuilder.create()
                .texOffs(36, 23).addBox(-5.0F, -0.5F, -0.5F, 5.0F, 1.0F, 1.0F)
                .texOffs(18, 15).addBox(-5.0F, 0.2F, 0.5F, 5.0F, 0.0F, 4.0F, EnumSet.of(Direction.UP)), PartPose.offsetAndRotation(-2.5F, -1.5F, -2.0F, 0.0F, 0.0F, 0.0F));
        rightFrontWing.addOrReplaceChild("right_front_wing_tip", CubeListBuilder.create()
                .texOffs(18, 12).addBox(-0.5F, -0.5F, -1.5F, 1.0F, 1.0F, 1.0F)
                .texOffs(0, 24).addBox(-4.0F, -0.5F, -0.5F, 4.0F, 1.0F, 1.0F)
                .texOffs(24, 10).addBox(-4.0F, 0.2F, 0.5F, 4.0F, 0.0F, 5.0F, EnumSet.of(Direction.UP)), PartPose.offsetAndRotation(-5.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F));
        PartDefinition rightHindWing = body.addOrReplaceChild("right_hind_wing", CubeListBuilder.create()
                .texOffs(36, 25).addBox(-4.0F, -0.5F, -0.5F, 4.0F, 1.0F, 1.0F)
                .texOffs(28, 20).addBox(-4.0F, 0.2F, 0.5F, 4.0F, 0.0F, 3.0F, EnumSet.of(Direction.UP)), PartPose.offsetAndRotation(-2.5F, -0.7F, 2.0F, 0.0F, 0.0F, 0.0F));
        rightHindWing.addOrReplaceChild("right_hind_wing_tip", CubeListBuilder.create()
                .texOffs(12, 17).addBox(-0.5F, -0.5F, -1.5F, 1.0F, 1.0F, 1.0F)
                .texOffs(56, 6).addBox(-3.0F, -0.5F, -0.5F, 3.0F, 1.0F, 1.0F)
                .texOffs(0, 21).addBox(-3.0F, 0.2F, 0.5F, 3.0F, 0.0F, 3.0F, EnumSet.of(Direction.UP)), PartPose.offsetAndRotation(-4.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F));
        PartDefinition leftFrontWing = body.addOrReplaceChild("left_front_wing", CubeListBuilder.create()
                .mirror()
                .texOffs(48, 23).addBox(0.0F, -0.5F, -0.5F, 5.0F, 1.0F, 1.0F)
                .mirror(false)
                .texOffs(36, 16).mirror().addBox(0.0F, 0.2F, 0.5F, 5.0F, 0.0F, 4.0F, EnumSet.of(Direction.UP))
                .mirror(false), PartPose.offsetAndRotation(2.5F, -1.5F, -2.0F, 0.0F, 0.0F, 0.0F));
        leftFrontWing.addOrReplaceChild("left_front_wing_tip", CubeListBuilder.create()
                .mirror()
                .texOffs(60, 22).addBox(-0.5F, -0.5F, -1.5F, 1.0F, 1.0F, 1.0F)
                .mirror(false)
                .texOffs(46, 25).mirror().addBox(0.0F, -0.5F, -0.5F, 4.0F, 1.0F, 1.0F)
                .mirror(false)
                .texOffs(0, 12).mirror().addBox(0.0F, 0.2F, 0.5F, 4.0F, 0.0F, 5.0F, EnumSet.of(Direction.UP))
                .mirror(false), PartPose.offsetAndRotation(5.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F));
        PartDefinition leftHindWing = body.addOrReplaceChild("left_hind_wing", CubeListBuilder.create()
                .mirror()
                .texOffs(0, 26).addBox(0.0F, -0.5F, -0.5F, 4.0F, 1.0F, 1.0F)
                .mirror(false)
                .texOffs(42, 20).mirror().addBox(0.0F, 0.2F, 0.5F, 4.0F, 0.0F, 3.0F, EnumSet.of(Direction.UP))
                .mirror(false), PartPose.offsetAndRotation(2.5F, -0.7F, 2.0F, 0.0F, 0.0F, 0.0F));
        leftHindWing.addOrReplaceChild("left_hind_wing_tip", CubeListBuilder.create()
                .mirror()
                .texOffs(60, 24).addBox(-0.5F, -0.5F, -1.5F, 1.0F, 1.0F, 1.0F)
                .mirror(false)
                .texOffs(56, 20).mirror().addBox(0.0F, -0.5F, -0.5F, 3.0F, 1.0F, 1.0F)
                .mirror(false)
                .texOffs(12, 23).mirror().addBox(0.0F, 0.2F, 0.5F, 3.0F, 0.0F, 3.0F, EnumSet.of(Direction.UP))
                .mirror(false), PartPose.offsetAndRotation(4.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F));

        PartDefinition tail = body.addOrReplaceChild("tail", CubeListBuilder.create()
                .texOffs(0, 17).addBox(-1.0F, 0.0F, 0.0F, 2.0F, 0.0F, 4.0F, EnumSet.of(Direction.UP)), PartPose.offsetAndRotation(0.0F, -1.0F, 3.5F, 0.15F, 0.0F, 0.0F));
        tail.addOrReplaceChild("tail_tip", CubeListBuilder.create()
                .texOffs(56, 0).addBox(0.0F, -1.5F, 0.0F, 0.0F, 3.0F, 3.0F, EnumSet.of(Direction.EAST))
                .texOffs(24, 23).addBox(-1.5F, 0.05F, 0.0F, 3.0F, 0.0F, 3.0F, EnumSet.of(Direction.UP)), PartPose.offsetAndRotation(0.0F, 0.0F, 4.0F, 0.0F, 0.0F, 0.0F));

        // 64x64 must match the baby texture.
        return LayerDefinition.create(mesh, 64, 64);
    }

    /**
     * Applies the same root, body, neck, head and jaw transforms the renderer uses, so it must run
     * after setupAnim to include this frame's rotations. The offsets are in blocks, with one model
     * unit equal to 1/16 block: adult -13/32 is 6.5 units along the 9-unit jaw, baby -5/32 is 2.5
     * of 3 units, and y 1/32 is half a unit, the middle of the 1-unit-thick jaw.
     */
    public void translateToBeak(PoseStack poseStack) {
        this.root().translateAndRotate(poseStack);
        this.body.translateAndRotate(poseStack);
        this.neck.translateAndRotate(poseStack);
        this.head.translateAndRotate(poseStack);
        this.jaw.translateAndRotate(poseStack);
        if (this.baby) {
            poseStack.translate(0.0F, 0.03125F, -5.0F / 32.0F);
        } else {
            poseStack.translate(0.0F, 0.03125F, -13.0F / 32.0F);
        }
    }

    /** Scale for an item held in the jaws. */
    public float heldItemScale() {
        // The baby scale is smaller to match its smaller jaw.
        return this.baby ? 0.4F : 0.7F;
    }

    /** Poses a mirrored wing pair; the left side gets the y and z rotations negated. */
    private static void pose(ModelPart right, ModelPart left, float x, float y, float z) {
        right.xRot = x;
        right.yRot = y;
        right.zRot = z;
        left.xRot = x;
        left.yRot = -y;
        left.zRot = -z;
    }

    @Override
    public void setupAnim(TetraRenderState state) {
        // The later body.y += and -= depend on super.setupAnim restoring default poses first;
        // otherwise the offsets would add up from frame to frame.
        super.setupAnim(state);
        // ageInTicks drives the idle cycles. The jaw twitch is sin(t*0.11)*0.06 clamped at 0, so
        // it is closed for half of each cycle of about 57 ticks and peaks at 0.06; a held item
        // holds it at 0.22.
        float t = state.ageInTicks;
        // Degrees become radians: a yRot of 90 gives 1.571, so the neck turns 0.707 and the head,
        // a child of the neck, turns a further 0.471.
        float yawRad = state.yRot * Mth.DEG_TO_RAD;
        float pitchRad = state.xRot * Mth.DEG_TO_RAD;

        // Jaw held open while carrying an item, otherwise a slight idle twitch.
        this.jaw.xRot = !state.heldItem.isEmpty()
                ? 0.22F
                : Math.max(0.0F, Mth.sin(t * 0.11F) * 0.06F);
        // The perched branch replaces this neck yaw with its own sweep.
        this.neck.yRot = yawRad * 0.45F;
        this.head.yRot = yawRad * 0.3F;
        // The tip uses the same frequency as the base but lags by 0.7 rad, with 0.12 amplitude
        // against 0.08, and takes the full tailSwing where the base takes 0.6, so the bend grows
        // toward the end.
        this.tail.yRot = Mth.sin(t * 0.09F) * 0.08F + state.tailSwing * 0.6F;
        this.tailTip.yRot = Mth.sin(t * 0.09F - 0.7F) * 0.12F + state.tailSwing;

        // Perched is tested first, so a state that is both perched and flying gets the perched
        // pose.
        if (state.perched) { // Upright rest pose
            // -1.45 rad is about -83 degrees, which tips the body nearly vertical.
            this.body.xRot = -1.45F;
            this.neck.xRot = 0.5F;
            this.head.xRot = -0.9F + Mth.sin(t * 0.05F) * 0.12F;
            // This overwrites the yaw set from state.yRot, so a perched head sweeps on its own.
            this.neck.yRot = Mth.sin(t * 0.03F) * 0.6F;

            // breathe moves in opposite directions on the front and hind pairs (+ on front, - on
            // hind), up to 0.04 rad.
            float breathe = Mth.sin(t * 0.08F) * 0.04F;
            pose(this.rightFrontWing, this.leftFrontWing, 0.0F, -0.5F + breathe, 0.12F);
            pose(this.rightFrontWingTip, this.leftFrontWingTip, 0.0F, 0.7F, 0.05F);
            pose(this.rightHindWing, this.leftHindWing, 0.0F, -0.45F - breathe, 0.1F);
            pose(this.rightHindWingTip, this.leftHindWingTip, 0.0F, -0.5F, 0.05F);
            this.tail.xRot = 0.2F;
        } else if (!state.flying) { // Walking
            // Also taken when the creature is simply on the ground.
            float cycle = state.walkAnimationPos;
            // Clamping to 1 caps the stride at 0.35 rad; at speed 0 both strides are 0 and the
            // wings hold their base angles.
            float move = Math.min(1.0F, state.walkAnimationSpeed);
            float stride = Mth.cos(cycle * 0.9F) * 0.35F * move;
            // cos(x+π) is -cos(x), so strideOpposite is always -stride.
            float strideOpposite = Mth.cos(cycle * 0.9F + Mth.PI) * 0.35F * move;

            this.body.xRot = -0.2F;
            // In model space negative y is up. abs(sin) bobs the body twice per cycle, up to 0.6
            // units at full movement, and the 0.15 idle sway runs even when still.
            this.body.y += Mth.abs(Mth.sin(cycle * 0.9F)) * -0.6F * move + Mth.sin(t * 0.07F) * 0.15F;
            this.neck.xRot = -0.6F + Mth.sin(cycle * 0.9F) * 0.05F * move;
            this.head.xRot = 0.6F + pitchRad * 0.5F;

            // Yaw is mirror-symmetric within each pair (right -0.5+stride, left 0.5-stride), and
            // the hind pair moves opposite to the front. Lift alternates by side: at move 1 and
            // stride -0.35, right front zRot becomes -1.05+0.175 = -0.875 and right hind -0.76,
            // while the left wings stay at their base angles.
            this.rightFrontWing.yRot = -0.5F + stride;
            this.rightFrontWing.zRot = -1.05F + Math.max(0.0F, -stride) * 0.5F;
            this.leftFrontWing.yRot = 0.5F + strideOpposite;
            this.leftFrontWing.zRot = 1.05F - Math.max(0.0F, -strideOpposite) * 0.5F;
            this.rightHindWing.yRot = 0.4F + strideOpposite;
            this.rightHindWing.zRot = -0.9F + Math.max(0.0F, strideOpposite) * 0.4F;
            this.leftHindWing.yRot = -0.4F + stride;
            this.leftHindWing.zRot = 0.9F - Math.max(0.0F, stride) * 0.4F;
            // zRot 2.6 and 2.3 fold the tips back about 149 and 132 degrees against their wings.
            pose(this.rightFrontWingTip, this.leftFrontWingTip, 0.0F, 0.3F, 2.6F);
            pose(this.rightHindWingTip, this.leftHindWingTip, 0.0F, 0.0F, 2.3F);
            this.tail.xRot = -0.15F;
        } else {
            float flap = state.flap;
            float phase = state.flapPhase;
            // flap 0 gives an amplitude of 0.1 rad and flap 1 gives 0.9.
            float amp = 0.1F + (0.8F * flap); // flapping amplitude

            // The front tip, hind wing and hind tip lag by 0.7, 1.0 and 1.7 rad and are scaled by
            // 0.7, 0.8 and 0.6, so each stroke runs from the front root outward and backward.
            float front = Mth.sin(phase) * amp;
            float frontTip = Mth.sin(phase - 0.7F) * amp * 0.7F;
            float hind = Mth.sin(phase - 1.0F) * amp * 0.8F;
            float hindTip = Mth.sin(phase - 1.7F) * amp * 0.6F;

            // Slight dihedral that fades as flapping strengthens.
            float spread = (1.0F - flap) * 0.07F;
            // With flap 0, spread is 0.07 and adds to each root's z angle; with flap 1 it is 0.
            // The left side gets the negated value.
            this.rightFrontWing.zRot = front + spread;
            this.leftFrontWing.zRot = -front - spread;
            this.rightFrontWing.yRot = 0.12F;
            this.leftFrontWing.yRot = -0.12F;
            this.rightFrontWingTip.zRot = frontTip;
            this.leftFrontWingTip.zRot = -frontTip;
            this.rightHindWing.zRot = hind + spread;
            this.leftHindWing.zRot = -hind - spread;
            // Hind yaw has the opposite sign to front yaw.
            this.rightHindWing.yRot = -0.25F;
            this.leftHindWing.yRot = 0.25F;
            this.rightHindWingTip.zRot = hindTip;
            this.leftHindWingTip.zRot = -hindTip;
            // At amplitude 0.9 the front stroke peaks at ±0.9, so body.y shifts by ∓1.26 units.
            this.body.y -= front * 1.4F;  // body rides with the downstroke

            // flightPitch of 30 degrees gives a kickout of 0.524, which lowers neck xRot by 0.209
            // and head xRot by 0.183.
            float roll = state.roll * Mth.DEG_TO_RAD;
            float kickout = state.flightPitch * Mth.DEG_TO_RAD;
            this.neck.xRot = -0.15F + front * 0.08F - kickout * 0.4F;
            this.head.xRot = 0.15F + pitchRad * 0.3F - kickout * 0.35F;
            // The head is a child of the neck, so it ends up with about 0.7 of the roll.
            this.neck.zRot = roll * 0.35F;
            this.head.zRot = roll * 0.35F;

            // The tail's cycle leads the front stroke by 1.2 rad, and tailLift is added directly
            // in radians.
            this.tail.xRot = 0.08F + Mth.sin(phase + 1.2F) * 0.06F + state.tailLift;

            // Diving replaces the wing yaw and zRot and the neck and head pitch set above, but
            // keeps the roll, tail pitch and body.y shift. Tip yRot is set only in this pose while
            // flying.
            if (state.diving) {
                pose(this.rightFrontWing, this.leftFrontWing, 0.0F, 1.05F, 0.25F);
                pose(this.rightFrontWingTip, this.leftFrontWingTip, 0.0F, 0.5F, -0.2F);
                pose(this.rightHindWing, this.leftHindWing, 0.0F, 1.2F, 0.2F);
                pose(this.rightHindWingTip, this.leftHindWingTip, 0.0F, 0.4F, -0.1F);
                this.neck.xRot = 0.25F;
                this.head.xRot = 0.2F;
            }
        }
    }
}
