/*
 * Builds and animates a client-side entity model: a torso carrying a carapace, teeth, brain,
 * abdomen and twigs, four three-segment legs, and two arms that end in blades. createBodyLayer
 * defines the part tree and its 256x256 texture layout, and the constructor looks those parts up
 * by the same string names, so a name changed in one place must change in the other. Each frame
 * setupAnim reads the render state, tilts and lowers the body, and then places every hip and
 * shoulder on the rotated body through onBody. It then aims each limb with two-bone inverse
 * kinematics in solveLeg and solveArm. Body rotation must be set before onBody runs, because
 * onBody reads body.xRot and body.zRot.
 */
package com.lansaza.alterna.client.model;

import com.lansaza.alterna.client.render.state.ArmorOverlordRenderState;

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

public class ArmorOverlordModel extends EntityModel<ArmorOverlordRenderState> {

    // Segment lengths matching the cube boxes below.
    private static final float THIGH = 38f;
    /**
     * The IK code uses THIGH and SHIN as bone lengths, and THIGH is also the shin's pivot offset
     * along X, so the boxes and these values must change together or the feet miss their targets.
     */
    private static final float SHIN = 66f;
    /**
     * UPPER_ARM equals the forearm's pivot offset below the arm (15), and FORE_ARM equals the
     * blade's pivot offset below the forearm (13).
     */
    private static final float UPPER_ARM = 15f;
    private static final float FORE_ARM = 13f;
    private static final float BLADE = 14f;
    // Body anchor in Y-down pivot-space coordinates.
    private static final float BODY_X = 0f;
    /**
     * With no rotation, BODY_Y plus a hip's local y of -4 gives -20, which is where the hip parts
     * are defined, so the rest pose and the animated pose agree.
     */
    private static final float BODY_Y = -16f;
    private static final float BODY_Z = 0f;
    /**
     * The order is right front, left front, right hind, left hind, the same as LEGS. Negative x
     * means right and negative z means front, and setupAnim uses these signs to push the fallback
     * feet outward.
     */
    private static final float[][] HIPS = {{-12, -4, -12}, {12, -4, -12}, {-12, -4, 12}, {12, -4, 12}};
    /**
     * Index 0 is the right shoulder. A local y of 3 on a body at -16 gives -13, which matches the
     * arm parts' defined offsets.
     */
    private static final float[][] SHOULDERS = {{-8, 3, -9}, {8, 3, -9}};
    /**
     * These names build the part names in createBodyLayer and find them again in the constructor.
     * Their index also selects the HIPS row, the per-leg part arrays and the state's foot arrays.
     */
    private static final String[] LEGS = {"right_front", "left_front", "right_hind", "left_hind"};

    private final ModelPart body;
    private final ModelPart brain;
    private final ModelPart abdomen;
    private final ModelPart twigs;
    /**
     * Each of these arrays is indexed like LEGS. The arm arrays below use 0 for right and 1 for
     * left.
     */
    private final ModelPart[] hips = new ModelPart[4];
    private final ModelPart[] thighs = new ModelPart[4];
    private final ModelPart[] shins = new ModelPart[4];
    private final ModelPart[] arms = new ModelPart[2];
    private final ModelPart[] forearms = new ModelPart[2];
    private final ModelPart[] blades = new ModelPart[2];
    /**
     * Hips and arms are children of the root, not of the body. Body tilt therefore does not carry
     * them, and setupAnim moves them to onBody positions every frame instead.
     */
    public ArmorOverlordModel(ModelPart root) {
        super(root);
        this.body = root.getChild("body");
        this.brain = this.body.getChild("brain");
        this.abdomen = this.body.getChild("abdomen");
        this.twigs = this.body.getChild("twigs");
        for (int i = 0; i < 4; i++) {
            this.hips[i] = root.getChild(LEGS[i] + "_hip");
            this.thighs[i] = this.hips[i].getChild(LEGS[i] + "_thigh");
            this.shins[i] = this.thighs[i].getChild(LEGS[i] + "_shin");
        }
        String[] sides = {"right", "left"};
        for (int i = 0; i < 2; i++) {
            this.arms[i] = root.getChild(sides[i] + "_arm");
            this.forearms[i] = this.arms[i].getChild(sides[i] + "_forearm");
            this.blades[i] = this.forearms[i].getChild(sides[i] + "_blade");
        }
    }

    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();

        // Torso.
        PartDefinition bodyDef = root.addOrReplaceChild("body", CubeListBuilder.create()
                .texOffs(0, 102).addBox(-13f, -3f, -13f, 26f, 9f, 26f),
                PartPose.offsetAndRotation(0f, -16f, 0f, 0f, 0f, 0f));

        // Carapace — four stacked plates, each narrower than the one below.
        bodyDef.addOrReplaceChild("cap", CubeListBuilder.create()
                .texOffs(0, 0).addBox(-26f, -3f, -26f, 52f, 3f, 52f)
                .texOffs(0, 55).addBox(-21f, -8f, -21f, 42f, 5f, 42f)
                .texOffs(104, 102).addBox(-15f, -12f, -15f, 30f, 4f, 30f)
                .texOffs(168, 83).addBox(-8f, -14f, -8f, 16f, 2f, 16f),
                PartPose.offsetAndRotation(0f, -3f, 0f, 0f, 0f, 0f));

        // Teeth along the front and sides of the carapace rim.
        bodyDef.addOrReplaceChild("teeth", CubeListBuilder.create()
                .texOffs(240, 51).addBox(-18.5f, 0f, -23.6f, 1f, 3f, 1f)
                .texOffs(100, 137).addBox(-14.5f, 0f, -23.6f, 1f, 5f, 1f)
                .texOffs(244, 51).addBox(-10.5f, 0f, -23.6f, 1f, 3f, 1f)
                .texOffs(248, 140).addBox(-6.5f, 0f, -23.6f, 1f, 5f, 1f)
                .texOffs(100, 143).addBox(-2.5f, 0f, -23.6f, 1f, 3f, 1f)
                .texOffs(252, 140).addBox(1.5f, 0f, -23.6f, 1f, 5f, 1f)
                .texOffs(100, 147).addBox(5.5f, 0f, -23.6f, 1f, 3f, 1f)
                .texOffs(240, 141).addBox(9.5f, 0f, -23.6f, 1f, 5f, 1f)
                .texOffs(100, 151).addBox(13.5f, 0f, -23.6f, 1f, 3f, 1f)
                .texOffs(244, 141).addBox(17.5f, 0f, -23.6f, 1f, 5f, 1f)
                .texOffs(84, 152).addBox(-23.6f, 0f, -16.5f, 1f, 3f, 1f)
                .texOffs(88, 152).addBox(22.6f, 0f, -16.5f, 1f, 3f, 1f)
                .texOffs(92, 152).addBox(-23.6f, 0f, -8.5f, 1f, 3f, 1f)
                .texOffs(96, 152).addBox(22.6f, 0f, -8.5f, 1f, 3f, 1f)
                .texOffs(100, 155).addBox(-23.6f, 0f, -0.5f, 1f, 3f, 1f)
                .texOffs(240, 155).addBox(22.6f, 0f, -0.5f, 1f, 3f, 1f)
                .texOffs(244, 155).addBox(-23.6f, 0f, 7.5f, 1f, 3f, 1f)
                .texOffs(248, 155).addBox(22.6f, 0f, 7.5f, 1f, 3f, 1f)
                .texOffs(252, 155).addBox(-23.6f, 0f, 15.5f, 1f, 3f, 1f)
                .texOffs(84, 156).addBox(22.6f, 0f, 15.5f, 1f, 3f, 1f),
                PartPose.offsetAndRotation(0f, -3f, 0f, 0f, 0f, 0f));

        // Brain.
        bodyDef.addOrReplaceChild("brain", CubeListBuilder.create()
                .texOffs(184, 199).addBox(-6f, -2f, -5f, 12f, 7f, 9f)
                .texOffs(232, 83).addBox(-9f, 0f, -3f, 4f, 4f, 5f)
                .texOffs(232, 92).addBox(5f, 0f, -3f, 4f, 4f, 5f)
                .texOffs(232, 179).addBox(-3f, 5f, -4f, 6f, 3f, 5f),
                PartPose.offsetAndRotation(0f, 5f, -11f, 0f, 0f, 0f));

        // Abdomen hanging below the torso.
        bodyDef.addOrReplaceChild("abdomen", CubeListBuilder.create()
                .texOffs(188, 136).addBox(-7f, 0f, -6f, 14f, 11f, 12f)
                .texOffs(0, 205).addBox(-5f, 11f, -4f, 10f, 7f, 8f),
                PartPose.offsetAndRotation(0f, 5f, 3f, 0.15f, 0f, 0f));

        // Twigs.
        bodyDef.addOrReplaceChild("twigs", CubeListBuilder.create()
                .texOffs(250, 86).addBox(-4f, 0f, -1f, 1f, 7f, 1f)
                .texOffs(250, 94).addBox(-2f, 1f, -2f, 1f, 6f, 1f)
                .texOffs(252, 125).addBox(1f, 1f, -2f, 1f, 6f, 1f)
                .texOffs(248, 125).addBox(3f, 0f, -1f, 1f, 7f, 1f),
                PartPose.offsetAndRotation(0f, 12f, -12f, 0f, 0f, 0f));

        // Arms rest against the sides; the aim vectors come from the state.
        PartDefinition rightArmDef = root.addOrReplaceChild("right_arm", CubeListBuilder.create()
                .texOffs(232, 0).addBox(-1.5f, -1f, -1.5f, 3f, 17f, 3f),
                PartPose.offsetAndRotation(-8f, -13f, -9f, 0f, 0f, 0f));
        // The 15 offset places the elbow at the end of the upper arm and equals UPPER_ARM, which
        // solveArm uses as the upper bone length.
        PartDefinition rightForeDef = rightArmDef.addOrReplaceChild("right_forearm", CubeListBuilder.create()
                .texOffs(248, 20).addBox(-1f, -1f, -1f, 2f, 15f, 2f),
                PartPose.offsetAndRotation(0f, 15f, 0f, 0f, 0f, 0f));
        // Blade: a thin rod plus a flat plate showing only its east face.
        rightForeDef.addOrReplaceChild("right_blade", CubeListBuilder.create()
                .texOffs(252, 54).addBox(-0.5f, -1f, -0.5f, 1f, 15f, 1f)
                .texOffs(208, 0).addBox(0f, 0f, -4f, 0f, 16f, 6f, EnumSet.of(Direction.EAST)),
                PartPose.offsetAndRotation(0f, 13f, 0f, 0f, 0f, 0f));

        // mirror() flips the texture mapping for the left-side boxes. Each call is closed with
        // mirror(false) so that a later box in the same builder is not flipped by accident.
        PartDefinition leftArmDef = root.addOrReplaceChild("left_arm", CubeListBuilder.create()
                .texOffs(244, 0).mirror().addBox(-1.5f, -1f, -1.5f, 3f, 17f, 3f).mirror(false),
                PartPose.offsetAndRotation(8f, -13f, -9f, 0f, 0f, 0f));
        PartDefinition leftForeDef = leftArmDef.addOrReplaceChild("left_forearm", CubeListBuilder.create()
                .texOffs(248, 37).mirror().addBox(-1f, -1f, -1f, 2f, 15f, 2f).mirror(false),
                PartPose.offsetAndRotation(0f, 15f, 0f, 0f, 0f, 0f));
        leftForeDef.addOrReplaceChild("left_blade", CubeListBuilder.create()
                .texOffs(252, 70).mirror().addBox(-0.5f, -1f, -0.5f, 1f, 15f, 1f).mirror(false)
                .texOffs(220, 0).mirror().addBox(0f, 0f, -4f, 0f, 16f, 6f, EnumSet.of(Direction.EAST)).mirror(false),
                PartPose.offsetAndRotation(0f, 13f, 0f, 0f, 0f, 0f));

        // Walking legs. Each segment extends along +X from its pivot; hips are
        // placed and yawed in animation code.
        PartDefinition rightFrontHipDef = root.addOrReplaceChild(LEGS[0] + "_hip", CubeListBuilder.create(),
                PartPose.offsetAndRotation(-12f, -20f, -12f, 0f, 0f, 0f));
        // The hip part has no boxes and only carries the yaw that solveLeg sets. The thigh then
        // bends in the hip's XY plane through zRot.
        PartDefinition rightFrontThighDef = rightFrontHipDef.addOrReplaceChild(LEGS[0] + "_thigh", CubeListBuilder.create()
                .texOffs(36, 212).addBox(0f, -3f, -3f, 38f, 6f, 6f)
                .texOffs(208, 22).addBox(32f, -5f, -5f, 10f, 10f, 10f)
                .texOffs(240, 42).addBox(36f, -12f, -1f, 2f, 7f, 2f)
                .texOffs(248, 133).addBox(40f, -10f, 1f, 2f, 5f, 2f),
                PartPose.offsetAndRotation(0f, 0f, 0f, 0f, 0f, 0f));
        // The knee pivot sits THIGH units along the thigh's +X. The shin boxes span x from 0 to
        // 66, which matches SHIN.
        rightFrontThighDef.addOrReplaceChild(LEGS[0] + "_shin", CubeListBuilder.create()
                .texOffs(168, 55).addBox(0f, -7f, -7f, 28f, 14f, 14f)
                .texOffs(188, 159).addBox(28f, -5f, -5f, 22f, 10f, 10f)
                .texOffs(208, 42).addBox(50f, -3f, -3f, 10f, 6f, 6f)
                .texOffs(84, 144).addBox(60f, -1f, -1f, 6f, 2f, 2f),
                PartPose.offsetAndRotation(THIGH, 0f, 0f, 0f, 0f, 0f));

        PartDefinition leftFrontHipDef = root.addOrReplaceChild(LEGS[1] + "_hip", CubeListBuilder.create(),
                PartPose.offsetAndRotation(12f, -20f, -12f, 0f, 0f, 0f));
        PartDefinition leftFrontThighDef = leftFrontHipDef.addOrReplaceChild(LEGS[1] + "_thigh", CubeListBuilder.create()
                .texOffs(124, 219).addBox(0f, -3f, -3f, 38f, 6f, 6f)
                .texOffs(64, 192).addBox(32f, -5f, -5f, 10f, 10f, 10f)
                .texOffs(224, 125).addBox(36f, -12f, -1f, 2f, 7f, 2f)
                .texOffs(240, 134).addBox(40f, -10f, 1f, 2f, 5f, 2f),
                PartPose.offsetAndRotation(0f, 0f, 0f, 0f, 0f, 0f));
        leftFrontThighDef.addOrReplaceChild(LEGS[1] + "_shin", CubeListBuilder.create()
                .texOffs(104, 136).addBox(0f, -7f, -7f, 28f, 14f, 14f)
                .texOffs(0, 165).addBox(28f, -5f, -5f, 22f, 10f, 10f)
                .texOffs(224, 101).addBox(50f, -3f, -3f, 10f, 6f, 6f)
                .texOffs(240, 147).addBox(60f, -1f, -1f, 6f, 2f, 2f),
                PartPose.offsetAndRotation(THIGH, 0f, 0f, 0f, 0f, 0f));

        PartDefinition rightHindHipDef = root.addOrReplaceChild(LEGS[2] + "_hip", CubeListBuilder.create(),
                PartPose.offsetAndRotation(-12f, -20f, 12f, 0f, 0f, 0f));
        PartDefinition rightHindThighDef = rightHindHipDef.addOrReplaceChild(LEGS[2] + "_thigh", CubeListBuilder.create()
                .texOffs(0, 224).addBox(0f, -3f, -3f, 38f, 6f, 6f)
                .texOffs(104, 192).addBox(32f, -5f, -5f, 10f, 10f, 10f)
                .texOffs(232, 125).addBox(36f, -12f, -1f, 2f, 7f, 2f)
                .texOffs(84, 137).addBox(40f, -10f, 1f, 2f, 5f, 2f),
                PartPose.offsetAndRotation(0f, 0f, 0f, 0f, 0f, 0f));
        rightHindThighDef.addOrReplaceChild(LEGS[2] + "_shin", CubeListBuilder.create()
                .texOffs(0, 137).addBox(0f, -7f, -7f, 28f, 14f, 14f)
                .texOffs(168, 179).addBox(28f, -5f, -5f, 22f, 10f, 10f)
                .texOffs(224, 113).addBox(50f, -3f, -3f, 10f, 6f, 6f)
                .texOffs(84, 148).addBox(60f, -1f, -1f, 6f, 2f, 2f),
                PartPose.offsetAndRotation(THIGH, 0f, 0f, 0f, 0f, 0f));

        PartDefinition leftHindHipDef = root.addOrReplaceChild(LEGS[3] + "_hip", CubeListBuilder.create(),
                PartPose.offsetAndRotation(12f, -20f, 12f, 0f, 0f, 0f));
        PartDefinition leftHindThighDef = leftHindHipDef.addOrReplaceChild(LEGS[3] + "_thigh", CubeListBuilder.create()
                .texOffs(88, 231).addBox(0f, -3f, -3f, 38f, 6f, 6f)
                .texOffs(144, 199).addBox(32f, -5f, -5f, 10f, 10f, 10f)
                .texOffs(240, 125).addBox(36f, -12f, -1f, 2f, 7f, 2f)
                .texOffs(92, 137).addBox(40f, -10f, 1f, 2f, 5f, 2f),
                PartPose.offsetAndRotation(0f, 0f, 0f, 0f, 0f, 0f));
        leftHindThighDef.addOrReplaceChild(LEGS[3] + "_shin", CubeListBuilder.create()
                .texOffs(84, 164).addBox(0f, -7f, -7f, 28f, 14f, 14f)
                .texOffs(0, 185).addBox(28f, -5f, -5f, 22f, 10f, 10f)
                .texOffs(212, 215).addBox(50f, -3f, -3f, 10f, 6f, 6f)
                .texOffs(240, 151).addBox(60f, -1f, -1f, 6f, 2f, 2f),
                PartPose.offsetAndRotation(THIGH, 0f, 0f, 0f, 0f, 0f));

        // The texture size must cover every texOffs used above, since offsets reach past 250 in
        // both directions.
        return LayerDefinition.create(mesh, 256, 256);
    }

    @Override
    public void setupAnim(ArmorOverlordRenderState state) {
        // body.y and abdomen.xRot are increased with +=, so these lines assume each part starts
        // the frame from its defined pose; otherwise drop and sway would build up frame after
        // frame.
        super.setupAnim(state);
        float t = state.ageInTicks;
        // Pitch and roll are negated before use. With legs inactive they are zero, so the body
        // stays level and only stomp and breathing move it.
        float pitch = state.legsActive ? -state.bodyPitch : 0f;
        float roll = state.legsActive ? -state.bodyRoll + state.stepSway : 0f;
        // Worked case: legs inactive and stomp 0 gives drop = 0.5·sin(t·0.05), which swings
        // between -0.5 and 0.5. A stomp of 1 adds 6 units, and Y points down, so the body sinks.
        float drop = (state.legsActive ? state.bodyDrop - state.stepBob : 0f) + state.stomp * 6f
                + Mth.sin(t * 0.05f) * 0.5f;

        // Body posture and breathing.
        this.body.xRot = pitch;
        this.body.zRot = roll;
        this.body.y += drop;

        // With brainGlow 0 the scale swings 1 ± 0.015, and with brainGlow 1 it swings 1 ± 0.045.
        // The same factor goes on all three axes, so the brain swells evenly.
        float glow = 1f + Mth.sin(t * 0.2f) * 0.03f * (0.5f + state.brainGlow);
        this.brain.xScale = glow;
        this.brain.yScale = glow;
        this.brain.zScale = glow;
        this.abdomen.xRot += Mth.sin(t * 0.07f) * 0.05f;
        this.abdomen.zRot = Mth.sin(t * 0.05f) * 0.04f;
        this.twigs.xRot = Mth.sin(t * 0.23f) * 0.15f;

        // Legs: place each hip on the body, then solve the two-bone IK. When the
        // legs are inactive, fall back to a fixed stance.
        for (int i = 0; i < 4; i++) {
            // The hip is recomputed from the tilted body every frame, so a tilt moves the legs'
            // roots along with the torso.
            float[] hip = onBody(HIPS[i][0], HIPS[i][1], HIPS[i][2], drop);
            float tx;
            float ty;
            float tz;
            if (state.legsActive) {
                tx = state.footX[i];
                ty = state.footY[i];
                tz = state.footZ[i];
            } else {
                // Worked case with no rotation and drop 0: the right front hip is at (-12, -20,
                // -12), so its foot target is (-40, 24, -40). That is 28 units outward on both
                // axes, at a fixed y of 24.
                tx = hip[0] + Math.signum(HIPS[i][0]) * 28f;
                ty = 24f;
                tz = hip[2] + Math.signum(HIPS[i][2]) * 28f;
            }
            solveLeg(i, hip, tx, ty, tz);
        }

        // Arms blend from a swaying rest pose toward the aim targets, and the
        // blades pivot open with the state.
        for (int i = 0; i < 2; i++) {
            // Right is -1 and left is +1, so the rest target always drifts outward from the body.
            float side = i == 0 ? -1f : 1f;
            float[] sh = onBody(SHOULDERS[i][0], SHOULDERS[i][1], SHOULDERS[i][2], drop);
            float phase = t * 0.09f + i * 1.7f;
            // At rest the hand hangs about 20 units below the shoulder and 9 units forward (toward
            // -z). It sits 1 to 3 units outward, and each side moves on its own phase.
            float restX = sh[0] + side * (2f + Mth.sin(phase));
            float restY = sh[1] + 20f + Mth.sin(phase) * 1.5f;
            float restZ = sh[2] - 9f + Mth.cos(t * 0.07f + i) * 2f;
            // A reach of 0 gives the rest target and 1 gives the state's aim point. Mth.lerp does
            // not clamp, so a value outside 0..1 overshoots.
            float amount = state.armReach[i];
            float aimX = Mth.lerp(amount, restX, state.armX[i]);
            float aimY = Mth.lerp(amount, restY, state.armY[i]);
            float aimZ = Mth.lerp(amount, restZ, state.armZ[i]);
            solveArm(i, sh, aimX, aimY, aimZ);
            // bladeOpen 0 folds the blade to xRot 1.2, and 1 opens it to 0.15.
            this.blades[i].xRot = Mth.lerp(state.bladeOpen[i], 1.2f, 0.15f);
        }
    }

    /** Maps a body-local point to part-local coordinates under the body's current rotation. */
    private float[] onBody(float x, float y, float z, float drop) {
        // The point is rotated about X by the body's pitch first and then about Z by its roll,
        // which matches the body part's own rotation order. It is then shifted by the body anchor
        // plus drop. With both angles zero, (-12, -4, -12) maps to (-12, -20 + drop, -12).
        float cx = Mth.cos(this.body.xRot);
        float sx = Mth.sin(this.body.xRot);
        float y1 = y * cx - z * sx;
        float z1 = y * sx + z * cx;
        float cz = Mth.cos(this.body.zRot);
        float sz = Mth.sin(this.body.zRot);
        float x2 = x * cz - y1 * sz;
        float y2 = x * sz + y1 * cz;
        return new float[]{BODY_X + x2, BODY_Y + drop + y2, BODY_Z + z1};
    }

    /** Two-bone IK for one leg: hip yaw toward the foot, then knee bend for length. */
    private void solveLeg(int i, float[] hip, float fx, float fy, float fz) {
        ModelPart h = this.hips[i];
        h.x = hip[0];
        h.y = hip[1];
        h.z = hip[2];
        float dx = fx - hip[0];
        float dy = fy - hip[1];
        float dz = fz - hip[2];
        // horizontal is the distance from hip to foot across the ground, and D below adds the
        // vertical part.
        float horizontal = Mth.sqrt(dx * dx + dz * dz);
        // Legs extend along +X at rest; yaw the hip so that axis points at the foot.
        h.yRot = (float) Math.atan2(-dz, dx);
        float D = Mth.sqrt(horizontal * horizontal + dy * dy);
        // The clamp keeps a real triangle: dmin = 66 - 38 + 1 = 29 and dmax = 104·0.995 ≈ 103.5. A
        // foot nearer or farther than that is reached only to the clamped distance, and the leg
        // never locks fully straight.
        float dmin = SHIN - THIGH + 1f;
        float dmax = (THIGH + SHIN) * 0.995f;
        float d = Mth.clamp(D, dmin, dmax);
        // phi is the foot's angle below the horizontal, since Y points down. alpha and beta come
        // from the law of cosines: alpha is the angle at the hip between the thigh and the
        // hip-to-foot line, and beta is the knee's inner angle.
        float phi = (float) Math.atan2(dy, horizontal);
        float alpha = (float) Math.acos(Mth.clamp((THIGH * THIGH + d * d - SHIN * SHIN) / (2f * THIGH * d), -1f, 1f));
        float beta = (float) Math.acos(Mth.clamp((SHIN * SHIN + THIGH * THIGH - d * d) / (2f * SHIN * THIGH), -1f, 1f));
        // Worked case with d = 80: alpha = acos(3488/6080) ≈ 0.960 and beta = acos(-600/5016) ≈
        // 1.691, so the shin bends π - 1.691 ≈ 1.451 rad from the thigh's line. The thigh is
        // turned alpha back from the foot line, which lifts the knee.
        this.thighs[i].zRot = phi - alpha;
        this.shins[i].zRot = Mth.PI - beta;
    }

    /** Two-bone IK for one arm, stretching the forearm; the blade scale undoes the stretch. */
    private void solveArm(int i, float[] sh, float tx, float ty, float tz) {
        ModelPart arm = this.arms[i];
        arm.x = sh[0];
        arm.y = sh[1];
        arm.z = sh[2];
        float dx = tx - sh[0];
        float dy = ty - sh[1];
        float dz = tz - sh[2];
        float horizontal = Mth.sqrt(dx * dx + dz * dz);
        // The arm hangs along +Y and bends through xRot, so the yaw uses atan2(dx, dz) to point
        // its YZ plane at the target.
        arm.yRot = (float) Math.atan2(dx, dz);
        float forearm = 21.400002f;
        float D = Mth.sqrt(horizontal * horizontal + dy * dy);
        // The forearm length scales up so that it covers D - 13.5, within a factor of 1 to 3.2.
        // Worked case with D = 40: (40 - 13.5)/21.4 ≈ 1.24, so the forearm becomes about 26.5.
        // With D = 30 the ratio is below 1, and the length stays 21.4.
        float stretch = Mth.clamp((D - (FORE_ARM + 0.5f)) / forearm, 1f, 3.2f);
        forearm *= stretch;
        float max = (UPPER_ARM + forearm) * 0.995f;
        // As with the legs, the clamp keeps the triangle valid. In the D = 40 case the range is
        // 12.5 to (15 + 26.5)·0.995 ≈ 41.3, so 40 is used as is.
        float d = Mth.clamp(D, forearm - UPPER_ARM + 1f, max);
        // phi is measured from straight down, not from the horizontal, because the arm's rest
        // direction is +Y.
        float phi = (float) Math.atan2(horizontal, dy);
        float alpha = (float) Math.acos(Mth.clamp((UPPER_ARM * UPPER_ARM + d * d - forearm * forearm) / (2f * UPPER_ARM * d), -1f, 1f));
        float beta = (float) Math.acos(Mth.clamp((UPPER_ARM * UPPER_ARM + forearm * forearm - d * d) / (2f * UPPER_ARM * forearm), -1f, 1f));
        this.arms[i].xRot = phi + alpha;
        // The elbow bends by the exterior angle π - beta, with the sign opposite to the shoulder's
        // alpha.
        this.forearms[i].xRot = -(Mth.PI - beta);
        this.forearms[i].yScale = stretch;
        // The blade is a child of the forearm and inherits its scale. The reciprocal keeps the
        // blade at its modeled length while the forearm stretches.
        this.blades[i].yScale = 1f / stretch;
    }
}
