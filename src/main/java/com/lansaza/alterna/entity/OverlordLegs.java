/*
 * Plants the four feet of an ArmorOverlordEntity on the terrain and derives a body pose from them.
 * Each tick, tick places rest targets that are turned into the turn, led ahead by velocity and
 * dropped onto the ground by groundY. It then moves feet already in swing along an eased arc and
 * lets stepPairs (walking or turning) or stepSingle (idle) start new steps once a foot has drifted
 * far enough from its target. supportYaw fits the rest layout to the planted feet to measure how
 * far the body has twisted away from them, which feeds back into the turn detection. Pose fields
 * keep previous-tick copies so they can be interpolated, as foot(i, partial) does for feet, and
 * landing effects play only on the client.
 */
package com.lansaza.alterna.entity;

import com.lansaza.alterna.sound.ModSounds;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Foot planting for the armor Overlord's four legs.
 *
 * Every foot is a world-anchored point that only moves along a step arc towards
 * its target; between steps it stays planted. The body pose (pitch, roll, drop,
 * bob and sway) is derived from the foot targets and the legs in swing.
 */
public final class OverlordLegs {
    // Rest foot offsets {right, forward} relative to the body.
    // Order: [FR, FL, RR, RL].
    private static final double[][] REST = {
        {2.94f, 3.18f}, {-2.94f, 3.18f}, {2.94f, -2.82f}, {-2.94f, -2.82f}
    };

    // Diagonal step pairs: FR+RL and FL+RR.
    private static final int[][] PAIRS = {{0, 3}, {1, 2}};

    // Distances between the front and hind, and the left and right, rest feet.
    private static final double FRONT_TO_HIND = 6.000000238418579;
    private static final double LEFT_TO_RIGHT = 5.8800002336502075;

    /**
     * Per-leg current, previous-tick, step-start and target positions in REST order; foot stays
     * null until the first tick, which is what ready() tests.
     */
    private final Vec3[] foot    = new Vec3[4];
    private final Vec3[] footO   = new Vec3[4];
    private final Vec3[] stepFrom = new Vec3[4];
    private final Vec3[] target  = new Vec3[4];
    /**
     * stepT runs from 0 to 1 while stepping is true and is left at 1 after landing.
     */
    private final float[] stepT    = new float[4];
    private final boolean[] stepping = new boolean[4];
    /**
     * Recomputed every tick within 7..14, and stepT advances by the current value, so a speed
     * change mid-step alters the remaining pace.
     */
    private int stepDuration = 12;
    /**
     * nextPair is the PAIRS index checked first, lastLeg the leg begun most recently, and yawVel
     * the eased per-tick yaw change in degrees.
     */
    private int nextPair;
    private int lastLeg = -1;
    private float yawVel;

    // Terrain-following body pose: derived from planted foot Y, eased so it never pops.
    float pitch, pitchO, roll, rollO, drop, dropO, bob, bobO, sway, swayO;

    boolean ready() {
        return foot[0] != null;
    }

    /**
     * Order matters: targets are refreshed before arcs advance, and new steps are chosen after
     * arcs, so a foot that lands this tick can let another step begin in the same tick.
     */
    void tick(ArmorOverlordEntity e) {
        Level level = e.level();
        Vec3 pos = e.position();
        float yaw = e.getYRot();
        // Horizontal displacement over one tick, so speed is in blocks per tick.
        Vec3 vel = new Vec3(pos.x - e.xo, 0.0D, pos.z - e.zo);
        double speed = vel.length();

        // Smoothed turn rate, and how far the body has turned away from the planted feet.
        yawVel += (Mth.wrapDegrees(yaw - e.yRotO) - yawVel) * 0.5f;
        // Twist between the body yaw and the yaw fitted to the planted feet; 0 before the first
        // tick.
        float twist = ready() ? Mth.wrapDegrees(yaw - supportYaw(pos, yaw)) : 0f;
        boolean turning = Math.abs(yawVel) > 1.2f || Math.abs(twist) > 6.0f;
        // Diagonal pairs step while moving faster than 0.10 per tick or turning; otherwise single
        // corrective steps are used.
        boolean pair = speed > 0.10D || turning;
        // Faster walking and turning shorten the step; the targets are placed ahead
        // by the step duration so feet land under the moving body.
        stepDuration = Mth.clamp(
            (int) Math.round(14.0D - speed * 45.0D - Math.abs(yawVel) * 0.8D), 7, 14);
        // With speed 0.1 and yawVel 2, stepDuration is round(14 - 4.5 - 1.6) = 8, so paired
        // targets lead by 8 ticks; idle placement looks 1.8 times as far, e.g. 25.2 ticks at
        // duration 14.
        double horizon = pair ? stepDuration * 1.00D : stepDuration * 1.80D;

        // Lead the rest layout into the turn, limited to 22 degrees.
        float targetYaw = yaw + Mth.clamp(yawVel * (float) horizon + twist * 0.6f, -22, 22);
        float yawRad = targetYaw * Mth.DEG_TO_RAD;
        // At yaw 0 fwd is +Z and right is -X.
        Vec3 fwd = new Vec3(-Mth.sin(yawRad), 0.0D, Mth.cos(yawRad));
        Vec3 right = new Vec3(-Mth.cos(yawRad), 0.0D, -Mth.sin(yawRad));

        // On the first tick, or when the body is over 9 blocks from the front-right foot, all feet
        // snap to their targets without stepping.
        boolean reset = foot[0] == null || foot[0].distanceTo(pos) > 9.0D;
        for (int i = 0; i < 4; i++) {
            footO[i] = foot[i];
            Vec3 rest = pos.add(right.scale(REST[i][0])).add(fwd.scale(REST[i][1]));
            // Predict where the rest point WILL be by the time this step lands, so the
            // foot lands under the moving body rather than where it just was.
            Vec3 t = rest.add(vel.scale(horizon));
            // Searches from 2.6 above the body for 8 blocks down and falls back to the body's Y
            // when no ground is found.
            double gy = groundY(level, t.x, pos.y + 2.6D, t.z, pos.y, 8);
            target[i] = new Vec3(t.x, gy, t.z);
            if (reset) {
                // footO is set too so interpolation does not streak across the snap.
                foot[i] = footO[i] = target[i];
                stepping[i] = false;
            }
        }

        // Arcs: smoothstep x/z so the foot lifts up and brakes down, a sine for the
        // arc. Lift grows with speed and with the height the foot has to climb.
        for (int i = 0; i < 4; i++) {
            if (!stepping[i]) {
                continue;
            }
            // With stepDuration 10 a swing lasts 10 ticks; the cap keeps it at exactly 1 on the
            // landing tick.
            stepT[i] = Math.min(1.0f, stepT[i] + 1.0f / stepDuration);
            float tt = stepT[i];
            // Smoothstep: 0 at 0, 0.5 at 0.5, 1 at 1, with zero slope at both ends.
            float ease = tt * tt * (3.0f - 2.0f * tt);
            Vec3 to = target[i];
            // target is recomputed every tick, so a swinging foot follows a target that moves
            // mid-step.
            Vec3 p = stepFrom[i].lerp(to, ease);
            double rise = Math.max(0.0D, to.y - stepFrom[i].y);
            // Moving at 0.1 and climbing 1 block gives lift 0.8 + 0.3 + 1 = 2.1.
            double lift = 0.8D + Math.min(0.6D, speed * 3.0D) + rise;
            // pow(tt, 0.8) moves the arc's peak earlier than mid-step, and sin(pi) at tt = 1
            // returns it to zero.
            double arc = Mth.sin((float) Math.pow(tt, 0.8) * Mth.PI) * lift;
            foot[i] = p.add(0.0D, arc, 0.0D);
            if (tt >= 1.0f) {
                stepping[i] = false;
                // Set exactly to the target so no leftover arc height remains.
                foot[i] = to;
                if (level.isClientSide()) {
                    land(e, level, to, speed);
                }
            }
        }

        // A dead entity finishes swings already in progress but starts no new ones.
        if (e.isAlive()) {
            if (pair) {
                stepPairs(turning);
            } else {
                stepSingle(speed);
            }
        }

        // Terrain-following pitch + roll + body-drop.
        double fy0 = target[0].y, fy1 = target[1].y;
        double fy2 = target[2].y, fy3 = target[3].y;
        // Pose uses target heights rather than current feet, so the body tilts for terrain before
        // the feet arrive.
        double frontY = (fy0 + fy1) * 0.5D, hindY = (fy2 + fy3) * 0.5D;
        double leftY = (fy1 + fy3) * 0.5D, rightY = (fy0 + fy2) * 0.5D;
        // Front feet 1 block above the hind gives atan2(1, 6) ≈ 0.165 rad of pitch; both angles
        // are clamped in radians and roll is positive when the left feet are higher.
        float targetPitch = (float) Mth.clamp(
            Math.atan2(frontY - hindY, FRONT_TO_HIND), -0.45D, 0.45D);
        float targetRoll = (float) Mth.clamp(
            Math.atan2(leftY - rightY, LEFT_TO_RIGHT), -0.35D, 0.35D);

        // Body height follows a blend of the average foot height and the lowest foot.
        double lowestFoot = Math.min(Math.min(fy0, fy1), Math.min(fy2, fy3));
        double avgY = (fy0 + fy1 + fy2 + fy3) * 0.25D;
        // Feet at 64, 64, 64 and 63 with the body at 64: 63.75 × 0.6 + 63 × 0.4 = 63.45, so the
        // drop target is -0.55, within the -1.6..0.4 clamp.
        float targetDrop = (float) Mth.clamp(avgY * 0.6D + lowestFoot * 0.4D - pos.y, -1.6D, 0.4D);

        // Body rhythm: peaks in the middle of each swing, quiet at plant.
        float tLift = 0.0f;
        float tSide = 0.0f;
        for (int i = 0; i < 4; i++) {
            if (stepping[i]) {
                float s = Mth.sin(stepT[i] * Mth.PI);
                tLift += s;
                // Right legs (0, 2) push sway positive and left legs negative; a diagonal pair
                // begins on the same tick, so its two terms cancel and sway comes from single
                // steps.
                tSide += (i == 0 || i == 2 ? 1 : -1) * s;
            }
        }

        // Previous values are kept before easing so the pose can be interpolated between ticks.
        pitchO = pitch;
        rollO = roll;
        dropO = drop;
        bobO = bob;
        swayO = sway;
        // Each value moves a fixed fraction of its remaining gap per tick, so a jump in a target
        // is spread over several ticks.
        pitch += (targetPitch - pitch) * 0.2f;
        roll += (targetRoll - roll) * 0.2f;
        drop += (targetDrop - drop) * 0.25f;
        // Two legs mid-swing give tLift 2, so bob eases towards 0.44.
        bob += (tLift * 0.22f - bob) * 0.3f;
        sway += (tSide * 0.03f - sway) * 0.25f;
    }

    private boolean anyStepping() {
        for (boolean s : stepping) {
            if (s) {
                return true;
            }
        }
        return false;
    }

    /**
     * A foot 0.3 off horizontally and 0.5 too low scores about 0.58 + 2 = 2.58.
     */
    private double error(int i) {
        double err = foot[i].distanceTo(target[i]);
        // Vertical error weighs more: a foot that is above the ground is in the air.
        if (Math.abs(foot[i].y - target[i].y) > 0.45D) {
            err += 2.0D;
        }
        return err;
    }

    /**
     * Runs only when no leg swings, and starts at most one step: the leg whose weighted error is
     * largest and strictly above the threshold, with the lower index winning ties.
     */
    private void stepSingle(double speed) {
        if (anyStepping()) {
            return;
        }
        // 0.75 while creeping above 0.01 per tick, 0.30 when still.
        double threshold = speed > 0.01D ? 0.75D : 0.30D;
        int best = -1;
        double bestErr = threshold;
        for (int i = 0; i < 4; i++) {
            // The leg that stepped last counts half, so the other legs get their turn.
            double err = error(i) * (i == lastLeg ? 0.5D : 1.0D);
            if (err > bestErr) {
                bestErr = err;
                best = i;
            }
        }
        if (best >= 0) {
            begin(best);
        }
    }

    /**
     * Checks the preferred diagonal first, then the other; the first whose worse leg exceeds the
     * threshold steps both legs together, and nextPair then points at the other diagonal so they
     * alternate.
     */
    private void stepPairs(boolean turning) {
        if (anyStepping()) {
            return;
        }
        double threshold = turning ? 0.45D : 0.70D;
        for (int k = 0; k < 2; k++) {
            int[] pair = PAIRS[(nextPair + k) % 2];
            double err = Math.max(error(pair[0]), error(pair[1]));
            if (err > threshold) {
                for (int i : pair) {
                    begin(i);
                }
                nextPair = (nextPair + k + 1) % 2;
                return;
            }
        }
    }

    /**
     * stepFrom records where the foot was; in a pair lastLeg ends as the second leg.
     */
    private void begin(int i) {
        stepping[i] = true;
        stepT[i] = 0.0f;
        stepFrom[i] = foot[i];
        lastLeg = i;
    }

    /** Yaw that best fits the rest layout onto the planted feet, or {@code fallback}. */
    float supportYaw(Vec3 pos, float fallback) {
        if (!ready()) {
            return fallback;
        }
        double cqx = 0.0D;
        double cqz = 0.0D;
        double cpx = 0.0D;
        double cpz = 0.0D;
        int n = 0;
        for (int i = 0; i < 4; i++) {
            if (!stepping[i]) {
                cqx += -REST[i][0];
                cqz += REST[i][1];
                cpx += foot[i].x - pos.x;
                cpz += foot[i].z - pos.z;
                n++;
            }
        }
        if (n < 2) {
            return fallback;
        }
        cqx /= n;
        cqz /= n;
        cpx /= n;
        cpz /= n;
        double num = 0.0D;
        double den = 0.0D;
        for (int i = 0; i < 4; i++) {
            if (!stepping[i]) {
                double qx = -REST[i][0] - cqx;
                double qz = REST[i][1] - cqz;
                double px = foot[i].x - pos.x - cpx;
                double pz = foot[i].z - pos.z - cpz;
                num += qx * pz - qz * px;
                den += qx * px + qz * pz;
            }
        }
        float yaw = (float) (Math.atan2(num, den) * Mth.RAD_TO_DEG);
        // Kept within 180 degrees of fallback so it never jumps across the ±180 wrap.
        return fallback + Mth.wrapDegrees(yaw - fallback);
    }

    private void land(ArmorOverlordEntity e, Level level, Vec3 at, double speed) {
        // Samples the block just under the landing point, so a foot resting on a block top reads
        // that block.
        BlockPos below = BlockPos.containing(at.x, at.y - 0.05D, at.z);
        BlockState ground = level.getBlockState(below);
        if (ground.isAir()) {
            return;
        }
        float vol = 1.4f + (float) Math.min(0.6D, speed * 3.0D);
        level.playLocalSound(at.x, at.y, at.z, ModSounds.OVERLORD_STEP.get(),
            e.getSoundSource(), vol, 0.85f + e.getRandom().nextFloat() * 0.2f, false);
        SoundType type = ground.getSoundType(level, below, e);
        level.playLocalSound(at.x, at.y, at.z, type.getStepSound(), e.getSoundSource(),
            type.getVolume() * 1.2f, type.getPitch() * 0.55f, false);
        // 8 dust particles when faster than 0.08 per tick, otherwise 4.
        int n = speed > 0.08D ? 8 : 4;
        for (int k = 0; k < n; k++) {
            level.addParticle(new BlockParticleOption(ParticleTypes.BLOCK, ground),
                at.x + (e.getRandom().nextDouble() - 0.5D) * 0.7D, at.y + 0.05D,
                at.z + (e.getRandom().nextDouble() - 0.5D) * 0.7D, 0.0D, 0.05D, 0.0D);
        }
    }

    /** Top of solid ground at or below {@code fromY}, else {@code fallback}. */
    static double groundY(Level level, double x, double fromY, double z, double fallback, int depth) {
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        int top = Mth.floor(fromY);
        for (int y = top; y > top - depth; y--) {
            p.set(Mth.floor(x), y, Mth.floor(z));
            BlockState state = level.getBlockState(p);
            // Leaves are skipped so feet plant on the ground beneath foliage.
            if (state.getBlock() instanceof LeavesBlock) {
                continue;
            }
            VoxelShape shape = state.getCollisionShape(level, p);
            if (shape.isEmpty()) {
                continue;
            }
            double surface = y + shape.max(Direction.Axis.Y);
            if (surface <= fromY + 0.01D) {
                return surface;
            }
        }
        return fallback;
    }

    /** Foot position interpolated between the previous and the current tick. */
    Vec3 foot(int i, float partial) {
        // Falls back to the current position when no previous one is stored.
        Vec3 a = footO[i] != null ? footO[i] : foot[i];
        return a.lerp(foot[i], partial);
    }

    /**
     * Current-tick position without interpolation; null before the first tick.
     */
    Vec3 foot(int i) {
        return foot[i];
    }
}
