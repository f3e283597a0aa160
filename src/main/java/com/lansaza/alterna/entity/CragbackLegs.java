/*
 * Keeps per-foot state for a four-legged walker and advances it once per tick from the entity's
 * position, body yaw and horizontal motion. tick runs four stages in order: set foot targets from
 * the hip points, advance steps in flight and play landing sound and dust, choose the next
 * diagonal pair to step, and ease the body pose toward values derived from the targets. Each
 * animated value keeps a previous-tick copy for blending, and nothing is valid until ready() shows
 * the first tick has run.
 */
package com.lansaza.alterna.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Procedural four-legged locomotion for {@link CragbackEntity}.
 *
 * <p>Each foot is placed in world space on the ground below its hip, the
 * diagonal pairs step together, and body pitch, roll and drop follow the
 * heights of the foot targets.
 */
public final class CragbackLegs {
    /** Hip points in body-local space {x: right+, z: forward+}, in block units at body scale 1. */
    private static final double[][] HIP = {
            {0.50, 0.81}, {-0.50, 0.81}, // front right, front left
            {0.50, -0.94}, {-0.50, -0.94}, // hind right, hind left
    };

    /** Diagonal pairs move together: 0+3, then 1+2. */
    private static final int[][] PAIRS = {{0, 3}, {1, 2}};

    /**
     * Spacing between the front and hind hip rows (0.81 + 0.94) and between the left and right
     * hips (0.50 + 0.50). These are the runs in the pitch and roll angles.
     */
    private static final double FRONT_TO_HIND = 1.75;
    private static final double LEFT_TO_RIGHT = 1.00;

    // Current and previous foot positions, blended by partial tick for rendering.
    private final Vec3[] foot = new Vec3[4];
    /**
     * Previous tick's foot positions. After a reset they equal foot, so nothing is blended across
     * a jump.
     */
    private final Vec3[] footO = new Vec3[4];

    // Step state: lerping from stepFrom[i] to target[i] over stepT, lifted by an arc.
    private final Vec3[] stepFrom = new Vec3[4];
    private final Vec3[] target = new Vec3[4];
    /**
     * Step progress from 0 to 1, advanced by 1/stepDuration per tick.
     */
    private final float[] stepT = new float[4];
    private final boolean[] stepping = new boolean[4];
    /**
     * Ticks one step takes, recomputed every tick from speed.
     */
    private int stepDuration = 8;
    /**
     * Index into PAIRS of the pair tried first, so the pairs alternate.
     */
    private int nextPair;

    /**
     * Body pose outputs with previous-tick copies. Pitch and roll are in radians, and drop is in
     * blocks and never above zero.
     */
    float pitch, pitchO;
    float roll, rollO;
    float drop, dropO;
    /** Foot lift of the stepping legs; drives body bob. */
    float bob, bobO;
    /** Alternating pair lean; drives a slight waddle. */
    float sway, swayO;

    /**
     * True once tick has run at least once.
     */
    boolean ready() {
        return foot[0] != null;
    }

    void tick(CragbackEntity e) {
        Level level = e.level();
        Vec3 pos = e.position();
        float scale = e.getAgeScale();

        float yaw = e.yBodyRot * Mth.DEG_TO_RAD;
        // Unit forward and right vectors on the ground plane from body yaw. HIP offsets are mapped
        // through them.
        Vec3 fwd = new Vec3(-Mth.sin(yaw), 0.0, Mth.cos(yaw));
        Vec3 right = new Vec3(-Mth.cos(yaw), 0.0, -Mth.sin(yaw));
        // Horizontal displacement since the previous tick, in blocks per tick.
        Vec3 vel = new Vec3(pos.x - e.xo, 0.0, pos.z - e.zo);
        double speed = vel.length();

        // Quicker steps when moving fast.
        this.stepDuration = Mth.clamp((int) Math.round(10.0 - speed * 40.0), 4, 10);

        // Snaps every foot to its target on the first tick, or when foot 0 is over 4 blocks from
        // the body, instead of animating one long step.
        boolean reset = this.foot[0] == null || this.foot[0].distanceTo(pos) > 4.0;

        // 1. Where each foot wants to plant: the ground below its hip, led
        //    ahead by the velocity over most of a step.
        for (int i = 0; i < 4; i++) {
            this.footO[i] = this.foot[i];

            Vec3 hip = pos.add(right.scale(HIP[i][0] * scale)).add(fwd.scale(HIP[i][1] * scale));
            // Leads the target by 0.9 of a step's motion. At 0.1 blocks per tick a step lasts
            // round(10 - 4) = 6 ticks, so the target sits 0.54 blocks ahead of the hip.
            Vec3 lead = vel.scale(this.stepDuration * 0.9);
            Vec3 t = hip.add(lead);

            // The scan starts 1.1 body scales above the feet so a foot can reach a higher step. If
            // no ground is found, the body's own y is used.
            double gy = groundY(level, t.x, pos.y + 1.1 * scale, t.z, pos.y);
            this.target[i] = new Vec3(t.x, gy, t.z);

            if (reset) {
                this.foot[i] = this.footO[i] = this.target[i];
                this.stepping[i] = false;
            }
        }

        // 2. Advance in-flight steps: smoothstepped lerp plus a sine arc.
        for (int i = 0; i < 4; i++) {
            if (!this.stepping[i]) continue;
            // Capped at 1 so the last frame lands exactly on the target.
            this.stepT[i] = Math.min(1.0F, this.stepT[i] + 1.0F / this.stepDuration);
            float t = this.stepT[i];
            // Smoothstep eases the move in and out. For example, t = 0.25 gives 0.15625 and t =
            // 0.5 gives 0.5.
            float ease = t * t * (3.0F - 2.0F * t);
            Vec3 to = this.target[i];
            Vec3 p = this.stepFrom[i].lerp(to, ease);
            // Lift peaks mid-step at 0.22 blocks plus up to 0.25 more with speed, times body
            // scale. At 0.1 blocks per tick and scale 1 the peak is 0.34.
            double arc = Mth.sin(t * Mth.PI) * (0.22 + Math.min(0.25, speed * 1.2)) * scale;
            this.foot[i] = p.add(0.0, arc, 0.0);
            if (t >= 1.0F) {
                this.stepping[i] = false;
                // Places the foot exactly on target, discarding any leftover arc, before the
                // landing effects.
                this.foot[i] = to;
                land(e, level, to, speed);
            }
        }

        // 3. Start a pair step when the pair is too far from its targets,
        // or when a foot's height is off by more than 0.3 blocks.
        boolean anyStepping = false;
        for (boolean s : this.stepping) {
            anyStepping |= s;
        }
        // A pair may start only when no foot is mid-step, so the two pairs never overlap.
        if (!anyStepping) {
            // Moving feet tolerate 0.42 body scales of drift but standing feet only 0.16, so an
            // idle body still tidies its stance.
            double threshold = (speed > 0.01 ? 0.42 : 0.16) * scale;
            int pick = -1;
            for (int k = 0; k < 2; k++) {
                // Tries the pair at nextPair first, then the other. The first pair whose worse leg
                // exceeds the threshold steps.
                int[] pair = PAIRS[(this.nextPair + k) % 2];
                double err = 0.0;
                for (int i : pair) {
                    double legErr = this.foot[i].distanceTo(this.target[i]);
                    // A height error over 0.3 adds a whole block, which beats either threshold at
                    // normal scale.
                    if (Math.abs(this.foot[i].y - this.target[i].y) > 0.3) {
                        legErr += 1.0; // floating leg: plant immediately
                    }
                    err = Math.max(err, legErr);
                }
                if (err > threshold) {
                    pick = k;
                    break;
                }
            }
            if (pick >= 0) {
                for (int i : PAIRS[(this.nextPair + pick) % 2]) {
                    this.stepping[i] = true;
                    this.stepT[i] = 0.0F;
                    this.stepFrom[i] = this.foot[i];
                }
                // The pair after the one just started goes first next time. With nextPair 0 and
                // pick 1, pair {1,2} steps and nextPair becomes (0+1+1)%2 = 0.
                this.nextPair = (this.nextPair + pick + 1) % 2;
            }
        }

        // 4. Body pose: pitch and roll from the foot target heights, and a drop
        // toward the mean of the average and the lowest foot height.
        double fy0 = this.target[0].y, fy1 = this.target[1].y, fy2 = this.target[2].y, fy3 = this.target[3].y;
        // Uses the foot targets rather than the animated feet, so the body leans toward where the
        // feet will land.
        double frontY = (fy0 + fy1) * 0.5, hindY = (fy2 + fy3) * 0.5;
        double leftY = (fy1 + fy3) * 0.5, rightY = (fy0 + fy2) * 0.5;

        // Pitch is the front-to-hind rise over the hip spacing, capped at ±0.6 rad, and roll is
        // capped at ±0.4. Front targets 0.5 above the hind at scale 1 give atan2(0.5, 1.75), about
        // 0.28.
        float targetPitch = (float) Mth.clamp(Math.atan2(frontY - hindY, FRONT_TO_HIND * scale), -0.6, 0.6);
        float targetRoll = (float) Mth.clamp(Math.atan2(leftY - rightY, LEFT_TO_RIGHT * scale), -0.4, 0.4);

        double lowest = Math.min(Math.min(fy0, fy1), Math.min(fy2, fy3));

        // Averages the mean foot height and the lowest foot equally, measured from the body's y
        // and kept between minus one body scale and zero. Targets at y, y, y and y−0.6 give a drop
        // of −0.375.
        float targetDrop = (float) Mth.clamp((fy0 + fy1 + fy2 + fy3) * 0.25 * 0.5 + lowest * 0.5 - pos.y, -1.0 * scale, 0.0);

        // Lift & sway: the body lifts when any foot is lifted during a step
        // and sways slightly toward the side that is stepping.
        float lifting = 0.0F, side = 0.0F;
        for (int i = 0; i < 4; i++) {
            if (!this.stepping[i]) continue;
            float s = Mth.sin(this.stepT[i] * Mth.PI);
            lifting += s;
            // Legs 0 and 2 count positive and legs 1 and 3 negative, so the sign of sway follows
            // which side is lifting.
            side += (i == 0 || i == 2 ? 1 : -1) * s;
        }

        // Previous values are saved before easing so rendering can blend from the last tick.
        this.pitchO = this.pitch;
        this.rollO = this.roll;
        this.dropO = this.drop;
        this.bobO = this.bob;
        this.swayO = this.sway;
        // Each value moves a fixed fraction toward its target every tick, which damps sudden
        // terrain changes.
        this.pitch += (targetPitch - this.pitch) * 0.35F;
        this.roll += (targetRoll - this.roll) * 0.30F;
        this.drop += (targetDrop - this.drop) * 0.40F;
        this.bob += (lifting * 0.35F - this.bob) * 0.40F;
        this.sway += (side * 0.025F - this.sway) * 0.30F;
    }

    /**
     * Nothing happens when the block 0.05 below the landing point is air.
     */
    private void land(CragbackEntity e, Level level, Vec3 at, double speed) {
        BlockPos below = BlockPos.containing(at.x, at.y - 0.05, at.z);
        BlockState ground = level.getBlockState(below);
        if (ground.isAir()) return;

        // Babies use a fixed volume of 0.12. Adults use 0.25 plus up to 0.3 with speed. Pitch is
        // 1.3 for babies and 0.75 for adults, plus up to 0.1 at random.
        float vol = e.isBaby() ? 0.12F : 0.25F + (float) Math.min(0.3, speed * 1.5);
        level.playLocalSound(at.x, at.y, at.z, SoundEvents.RAVAGER_STEP, e.getSoundSource(),
                vol, (e.isBaby() ? 1.3F : 0.75F) + e.getRandom().nextFloat() * 0.1F, false);

        // Dust appears only above 0.12 blocks per tick, as four particles within 0.3 of the foot.
        if (speed > 0.12) {
            for (int k = 0; k < 4; k++) {
                level.addParticle(new BlockParticleOption(ParticleTypes.BLOCK, ground),
                        at.x + (e.getRandom().nextDouble() - 0.5) * 0.6, at.y + 0.05, at.z + (e.getRandom().nextDouble() - 0.5) * 0.6,
                        0.0, 0.05, 0.0);
            }
        }
    }

    /**
     * Height of the highest collision surface at or below {@code fromY},
     * scanning at most five blocks down; {@code fallback} when none is found.
     */
    static double groundY(Level level, double x, double fromY, double z, double fallback) {
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        int top = Mth.floor(fromY);

        // Checks the block at fromY and the four below it.
        for (int y = top; y > top - 5; y--) {
            p.set(Mth.floor(x), y, Mth.floor(z));
            VoxelShape shape = level.getBlockState(p).getCollisionShape(level, p);
            if (shape.isEmpty()) continue;

            // Adds the top of the collision shape, so slabs and other partial blocks give
            // fractional heights.
            double surface = y + shape.max(Direction.Axis.Y);
            // Skips shapes that rise above fromY, allowing 0.01 of slack. With fromY 65.5, a full
            // block at 65 tops out at 66 and is passed over.
            if (surface <= fromY + 0.01) return surface;
        }

        return fallback;
    }

    /** @return the partial-tick blended world position of foot index 0-3. */
    Vec3 foot(int i, float partial) {
        // Falls back to the current position before any previous one exists. foot[i] itself must
        // already be set, which ready() reports.
        Vec3 a = this.footO[i] != null ? this.footO[i] : this.foot[i];
        return a.lerp(this.foot[i], partial);
    }
}
