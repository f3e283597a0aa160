/*
 * Runs once per rendered frame, reading the entity's simulated legs, combat countdown timers and
 * glow and writing pose values into the render state, all interpolated by the partial tick pt.
 * Every combat channel goes through reach, which keeps only the strongest weighted pose for each
 * arm. The order and weights of the channels therefore decide what shows when several timers
 * overlap. Death is handled last so that its sinking and blade closing win over everything else.
 */
package com.lansaza.alterna.entity;

import com.lansaza.alterna.client.render.state.ArmorOverlordRenderState;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/**
 * Translates the simulated overlord's state (procedural legs, combat timers, brain
 * glow) into the render-state channels the poser consumes.
 *
 * <p>Positions are converted into model units in body space (body origin at y=24):
 * each foot and the arm aim become offsets from the body origin rotated by the
 * body yaw, so a planted leg stays planted as the torso turns.
 */
public final class OverlordAnimator {
    /** Model units per block. */
    private static final float UNITS_PER_BLOCK = 16f / ArmorOverlordEntity.SCALE;

    private OverlordAnimator() {}

    public static void extract(ArmorOverlordEntity e, ArmorOverlordRenderState s, float pt) {
        double ox = s.x;
        double oy = s.y;
        double oz = s.z;
        // (fx, fz) is the unit forward vector for the body yaw and (rx, rz) the sideways axis. At
        // yaw 0, forward is +z and (rx, rz) is (-1, 0).
        float yaw = s.bodyRot * Mth.DEG_TO_RAD;
        double fx = -Mth.sin(yaw);
        double fz = Mth.cos(yaw);
        double rx = -Mth.cos(yaw);
        double rz = -Mth.sin(yaw);

        float u = UNITS_PER_BLOCK;
        float footHome = 24f;

        // --- Legs: procedural gait, interpolated to the partial tick. ---
        OverlordLegs legs = e.legs();
        s.legsActive = legs != null && legs.ready();
        // When the legs aren't ready, no foot or body offsets are written here.
        if (legs != null && s.legsActive) {
            for (int i = 0; i < 4; i++) {
                Vec3 f = legs.foot(i, pt);
                double dx = f.x - ox;
                double dy = f.y - oy;
                double dz = f.z - oz;
                // Example at yaw 0: a foot 1 block east of and 1 block ahead of the origin, at its
                // height, gives footX = +13.33 and footZ = -13.33. Its footY is 24, since y counts
                // downward from the body origin.
                s.footX[i] = (float) (-(dx * rx + dz * rz) * u);
                s.footY[i] = (float) (footHome - dy * u);
                s.footZ[i] = (float) (-(dx * fx + dz * fz) * u);
            }
            s.bodyPitch = Mth.lerp(pt, legs.pitchO, legs.pitch);
            s.bodyRoll = Mth.lerp(pt, legs.rollO, legs.roll);
            // The drop is negated and turned into model units. The bob is also scaled but kept to
            // 35% of it.
            s.bodyDrop = -Mth.lerp(pt, legs.dropO, legs.drop) * u;
            s.stepBob = Mth.lerp(pt, legs.bobO, legs.bob) * u * 0.35f;
            s.stepSway = Mth.lerp(pt, legs.swayO, legs.sway);
        }

        // --- Brain glow: pulses while roaring, fades out on death. ---
        s.brainGlow = Mth.lerp(pt, e.glowO, e.glow);
        if (e.clRoar > 0) {
            // The pulse factor swings between 0.7 and 1.0 as ageInTicks advances.
            s.brainGlow *= 0.85f + 0.15f * Mth.sin(s.ageInTicks * 1.7f);
        }
        if (e.deathTime > 0) {
            // Fades the glow linearly over 30 death ticks; deathTime 15 at pt 0 halves it.
            // Math.max keeps it from going negative after tick 30.
            s.brainGlow *= Math.max(0f, 1f - (e.deathTime + pt) / 30f);
        }

        // --- Arms: resolve the target, then overlay the active call-channels. ---
        Entity target = e.level().getEntity(e.targetId());
        // Aims at 55% of the target's height. With no target, the fallback point sits 3.5 blocks
        // ahead along forward and half a block up, so tx, ty and tz are always defined.
        Vec3 aim = target != null
            ? target.getPosition(pt).add(0, target.getBbHeight() * 0.55, 0)
            : new Vec3(ox + fx * 3.5, oy + 0.5, oz + fz * 3.5);
        double dx = aim.x - ox;
        double dy = aim.y - oy;
        double dz = aim.z - oz;
        float tx = (float) (-(dx * rx + dz * rz) * u);
        float ty = (float) (footHome - dy * u);
        float tz = (float) (-(dx * fx + dz * fz) * u);

        // Resting: no arm reach; the blades stay slightly open while hunting.
        boolean hunting = e.isHunting();
        // This baseline is rewritten every frame before any channel runs, so a reach weight left
        // from the previous frame can't outbid this frame's channels.
        for (int i = 0; i < 2; i++) {
            s.armReach[i] = 0f;
            s.bladeOpen[i] = hunting ? 0.25f : 0f;
        }
        s.stomp = 0f;

        // Roar — both arms thrown up and out, blades opening with the envelope.
        if (e.clRoar > 0) {
            // The envelope is 24 ticks with 5-tick fades, so both arms ramp up and down together
            // and stomp dips to -0.6 at full roar.
            float k = envelope(e.clRoar, ArmorOverlordEntity.ROAR_TIME, pt, 5f);
            for (int i = 0; i < 2; i++) {
                float side = i == 0 ? -1f : 1f;
                reach(s, i, side * 22f, -26f, -14f, k, k * 0.8f);
            }
            s.stomp = -0.6f * k;
        }

        // Hook draw — the main arm eases into a raised wind-up pose.
        if (e.clHookWind > 0) {
            // k rises from 0 to 1 as the wind timer counts down from 12; with 6 ticks left, k is
            // 0.5. The smoothstep keeps the middle at 0.5 but flattens both ends.
            float k = 1f - Mth.clamp((e.clHookWind - pt) / ArmorOverlordEntity.HOOK_WINDUP, 0f, 1f);
            float eased = k * k * (3f - 2f * k);
            reach(s, 0, -12f, -30f, 6f, eased, 0f);
        }

        // Hook strike — the main arm shoots at the aim point, then retracts.
        if (e.clHookStrike > 0) {
            float age = 14f - (e.clHookStrike - pt);
            // Full reach for the first 4 ticks, then linear retraction to zero by age 13. At age
            // 8.5, for example, k is 0.5.
            float k = age < 4f ? 1f : Mth.clamp(1f - (age - 4f) / 9f, 0f, 1f);
            reach(s, 0, tx, ty, tz, k, 1f);
        }

        // Blade slash — each arm raises, strikes at the aim point on its own hit
        // tick (left at 9, right at 15), then withdraws.
        if (e.clSlash > 0) {
            float age = ArmorOverlordEntity.SLASH_TIME - (e.clSlash - pt);
            for (int i = 0; i < 2; i++) {
                float side = i == 0 ? -1f : 1f;
                float hit = i == 0 ? ArmorOverlordEntity.SLASH_HIT_1 : ArmorOverlordEntity.SLASH_HIT_2;
                // Rises over the first 6 ticks, then drops over the 2 ticks before the arm's hit.
                // Left arm at age 3: 0.5 × 1 = 0.5.
                float raise = Mth.clamp(age / 6f, 0f, 1f) * Mth.clamp((hit - age) / 2f, 0f, 1f);
                // Nonzero within 3.5 ticks either side of the hit. At age 7 the left arm gets
                // 0.43, boosted by 1.6 to a weight of 0.69. Outside this window the raise or
                // release branch applies.
                float strike = Mth.clamp(1f - Math.abs(age - hit) / 3.5f, 0f, 1f);
                float release = Mth.clamp((ArmorOverlordEntity.SLASH_TIME - age) / 5f, 0f, 1f);
                if (strike > 0f) {
                    // Strike — blades fully open around the hit tick.
                    reach(s, i, tx + side * 4f, ty + 6f, tz, Math.min(strike * 1.6f, 1f), 1f);
                } else if (age < hit) {
                    // Raise — the blade lifts overhead before its strike.
                    reach(s, i, side * 16f, -32f, -16f, raise, 0.6f);
                } else {
                    // Release fades out over the last 5 ticks of the 22-tick slash, capped at
                    // weight 0.6.
                    reach(s, i, side * 10f, -10f, -24f, release * 0.6f, 0.4f);
                }
            }
        }

        // Stomp — rise over 10 ticks, slam between 10 and 12, then settle.
        if (e.clStomp > 0) {
            float age = ArmorOverlordEntity.STOMP_TIME - (e.clStomp - pt);
            float stomp;
            if (age < 10f) {              // raise
                float k = age / 10f;
                // Smoothstep toward -0.9; at age 5, k = 0.5 gives -0.45.
                stomp = -0.9f * k * k * (3f - 2f * k);
            } else if (age < 12f) {       // slam down
                // Goes from -0.9 to +1 in two ticks; at age 11 it is 0.05.
                stomp = Mth.lerp((age - 10f) / 2f, -0.9f, 1f);
            } else {                      // settle back
                stomp = Mth.clamp(1f - (age - 12f) / 12f, 0f, 1f);
            }
            // Plain assignment, so a stomp replaces the roar's stomp value rather than mixing with
            // it.
            s.stomp = stomp;
            // The arms tuck in around the moment of impact.
            float tuck = Mth.clamp(1f - Math.abs(age - 12f) / 8f, 0f, 1f);
            for (int i = 0; i < 2; i++) {
                float side = i == 0 ? -1f : 1f;
                reach(s, i, side * 14f, -2f, -12f, tuck, 0f);
            }
        }

        // Death — the body sinks over 30 ticks and the blades close.
        if (e.deathTime > 0) {
            float d = Mth.clamp((e.deathTime + pt) / 30f, 0f, 1f);
            // Sinks to 3 by tick 30. Math.max keeps a larger value already set by a stomp.
            s.stomp = Math.max(s.stomp, d * 3f);
            for (int i = 0; i < 2; i++) {
                // Runs after every channel, so any blade opening they set is overridden.
                s.bladeOpen[i] = 0f;
            }
        }
    }

    /** Writes one arm's aim when {@code weight} outbids what's already queued. */
    private static void reach(ArmorOverlordRenderState s, int arm,
                              float x, float y, float z, float weight, float open) {
        // The arm is written when it is empty (armReach 0) or the new weight is strictly higher.
        // On a tie the earlier channel keeps the arm, so channel order matters.
        if (weight <= s.armReach[arm] && s.armReach[arm] > 0f) {
            return;
        }
        s.armX[arm] = x;
        s.armY[arm] = y;
        s.armZ[arm] = z;
        s.armReach[arm] = Mth.clamp(weight, 0f, 1f);
        // Opening only grows within a frame; a later, lighter pose can't close blades a stronger
        // one opened.
        s.bladeOpen[arm] = Math.max(s.bladeOpen[arm], open * weight);
    }

    /** Trapezoid envelope for a countdown channel: fades in and out over {@code fade} ticks. */
    private static float envelope(int ticksLeft, int total, float pt, float fade) {
        if (ticksLeft <= 0) {
            return 0f;
        }
        // Ticks elapsed, sub-tick interpolated. For the roar (total 24, fade 5), ticksLeft 20 at
        // pt 0.5 gives age 4.5, so in = 0.9 and out = 1, returning 0.9.
        float age = total - (ticksLeft - pt);
        float in = Mth.clamp(age / fade, 0f, 1f);
        float out = Mth.clamp((ticksLeft - pt) / fade, 0f, 1f);
        return Math.min(in, out);
    }
}
