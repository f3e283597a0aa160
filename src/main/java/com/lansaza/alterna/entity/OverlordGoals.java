/*
 * Server AI goals for the overlord, which share state only through fields on the entity.
 * SpotPreyGoal picks and marks a target and roars. HuntGoal chases that target and runs a
 * three-move attack state machine through attack and attackTick, broadcasting an entity event when
 * each move starts and when the hook hits. Without a target, SearchGoal walks to searchPos while
 * searchTime lasts, and ListenGoal occasionally stops to listen only when no search time remains.
 * The slash and stomp hit ticks and durations here match the timings the animator uses.
 */
package com.lansaza.alterna.entity;

import com.lansaza.alterna.sound.ModSounds;

import java.util.EnumSet;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * The overlord's AI: spot prey, hunt the target with melee attacks (stomp,
 * blades, hook), search a last-known position, and listen while idle.
 */
final class OverlordGoals {
    private OverlordGoals() {}

    /**
     * Target selection: scans nearby prey it can sense, preferring the closest
     * (players count as nearer), then marks it and roars.
     */
    static class SpotPreyGoal extends Goal {
        private final ArmorOverlordEntity overlord;
        private @Nullable LivingEntity candidate;
        private int cooldown;

        SpotPreyGoal(ArmorOverlordEntity overlord) {
            this.overlord = overlord;
            this.setFlags(EnumSet.of(Flag.TARGET));
        }

        @Override
        public boolean canUse() {
            // The cooldown is only decremented while there is no target, because of
            // short-circuiting. A full scan therefore runs on every fifth call, not every call.
            if (overlord.getTarget() != null || --cooldown > 0) {
                return false;
            }
            cooldown = 5;
            LivingEntity best = null;
            double bestScore = Double.MAX_VALUE;
            // The scan box grows 24 blocks horizontally and 10 vertically around the overlord's
            // bounds.
            AABB area = overlord.getBoundingBox().inflate(24, 10, 24);
            for (LivingEntity e : overlord.level().getEntitiesOfClass(
                LivingEntity.class, area,
                e -> overlord.isPrey(e) && overlord.canSense(e))) {
                // Players get their squared distance scaled by 0.6. A player 10 blocks away (score
                // 60) beats a mob 8 blocks away (score 64).
                double score = overlord.distanceToSqr(e) * (e instanceof Player ? 0.6 : 1.0);
                if (score < bestScore) {
                    bestScore = score;
                    best = e;
                }
            }
            candidate = best;
            return best != null;
        }

        @Override
        public boolean canContinueToUse() {
            // Never continues, so start runs once per selection and the goal ends at once.
            return false;
        }

        @Override
        public void start() {
            // Guards against start being reached without a fresh candidate from canUse.
            if (candidate == null) {
                return;
            }
            overlord.spotted(candidate);
            overlord.roar();
        }
    }

    /**
     * The chase: moves toward the target (or its last known position when not
     * sensed) and starts an attack when range, facing and cooldowns allow.
     */
    static class HuntGoal extends Goal {
        private final ArmorOverlordEntity overlord;
        private int repath;

        HuntGoal(ArmorOverlordEntity overlord) {
            this.overlord = overlord;
            this.setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
        }

        @Override
        public boolean canUse() {
            LivingEntity t = overlord.getTarget();
            return t != null && t.isAlive();
        }

        @Override
        public boolean canContinueToUse() {
            return canUse();
        }

        @Override
        public boolean requiresUpdateEveryTick() {
            return true;
        }

        @Override
        public void start() {
            overlord.attack = 0;
            repath = 0;
        }

        @Override
        public void stop() {
            overlord.attack = 0;
            overlord.getNavigation().stop();
        }

        @Override
        public void tick() {
            LivingEntity t = overlord.getTarget();
            if (t == null || !(overlord.level() instanceof ServerLevel level)) {
                return;
            }
            // A target counts as sensed if it was seen within the last 2 ticks.
            boolean sensed = overlord.tickCount - overlord.lastSeenTick <= 2;
            // Unsensed, it heads for the last known position if it has one.
            Vec3 goal = sensed || overlord.lastKnownPos == null
                ? t.position() : overlord.lastKnownPos;
            // When the target isn't sensed, it looks one block above the last known position
            // instead of at the target's eyes.
            overlord.getLookControl().setLookAt(goal.x,
                sensed ? t.getEyeY() : goal.y + 1.0, goal.z,
                overlord.getHeadRotSpeed(), overlord.getMaxHeadXRot());

            // Holds still while roaring.
            if (overlord.roarTime > 0) {
                overlord.getNavigation().stop();
                return;
            }

            if (overlord.attack != 0) {
                overlord.getNavigation().stop();
                tickAttack(level, t);
                return;
            }

            // Horizontal distance only, because the target's own Y is passed in. Height is checked
            // separately by sameLevel.
            double dist = Math.sqrt(t.distanceToSqr(overlord.getX(), t.getY(), overlord.getZ()));
            float facing = overlord.angleTo(t.position());
            boolean sameLevel = Math.abs(t.getY() - overlord.getY()) < 4.0;

            // Attacks start only against a sensed target at roughly the same height.
            if (sensed && sameLevel) {
                // Checks run in priority order. Stomp within 2.8 blocks comes first, then slash
                // within 5 when facing within 45°. The hook is last: between 5.2 and 9 blocks,
                // facing within 22°, with line of sight. The gap between 5 and 5.2 starts nothing.
                if (dist < 2.8 && overlord.stompCooldown <= 0) {
                    begin(3, ArmorOverlordEntity.EVENT_STOMP);
                } else if (dist < 5.0 && facing < 45.0f && overlord.slashCooldown <= 0) {
                    begin(2, ArmorOverlordEntity.EVENT_SLASH);
                } else if (dist > 5.2 && dist < 9.0 && facing < 22.0f
                    && overlord.hookCooldown <= 0 && overlord.hasLineOfSight(t)) {
                    begin(1, ArmorOverlordEntity.EVENT_HOOK_WINDUP);
                    overlord.playSound(ModSounds.OVERLORD_AMBIENT.get(), 1.6f, 1.25f);
                }
            }
            // Stops navigation on the same tick an attack begins; tickAttack only starts advancing
            // from the next tick.
            if (overlord.attack != 0) {
                overlord.getNavigation().stop();
                return;
            }

            // A sensed target in close range: stand and wait for the next attack.
            boolean bladeable = sensed && dist < 3.6;
            // Within 3.6 blocks of a sensed target it stands still rather than crowd in, waiting
            // for cooldowns to allow an attack.
            if (bladeable) {
                overlord.getNavigation().stop();
                return;
            }
            // Paths are re-requested every 8 ticks at most. Speed is 1.4 beyond 10 blocks and 1.15
            // otherwise.
            if (--repath <= 0) {
                repath = 8;
                // Faster across larger gaps.
                overlord.getNavigation().moveTo(goal.x, goal.y, goal.z, dist > 10 ? 1.4 : 1.15);
            }
        }

        private void begin(int attack, byte event) {
            overlord.attack = attack;
            // Resetting to 0 makes tickAttack's pre-increment treat the first attack tick as 1.
            overlord.attackTick = 0;
            overlord.level().broadcastEntityEvent(overlord, event);
        }

        private void tickAttack(ServerLevel level, LivingEntity t) {
            int tick = ++overlord.attackTick;
            switch (overlord.attack) {
                // Hook: the strike event and the hit fire at tick 12, and the move ends at tick 26.
                // The cooldown is then 70–109 ticks.
                case 1 -> {
                    if (tick == ArmorOverlordEntity.HOOK_WINDUP) {
                        level.broadcastEntityEvent(overlord, ArmorOverlordEntity.EVENT_HOOK_STRIKE);
                        overlord.hitWithHook(level, t);
                    }
                    if (tick >= ArmorOverlordEntity.HOOK_TIME) {
                        overlord.attack = 0;
                        overlord.hookCooldown = 70 + overlord.getRandom().nextInt(40);
                    }
                }
                // Slash: hits land at ticks 9 and 15, the move ends at 22, and the cooldown is
                // 28–43 ticks.
                case 2 -> {
                    if (tick == ArmorOverlordEntity.SLASH_HIT_1 || tick == ArmorOverlordEntity.SLASH_HIT_2) {
                        overlord.hitWithBlade(level, t);
                    }
                    if (tick >= ArmorOverlordEntity.SLASH_TIME) {
                        overlord.attack = 0;
                        overlord.slashCooldown = 28 + overlord.getRandom().nextInt(16);
                    }
                }
                // Stomp: impact at tick 12, end at 26, and a cooldown of 60–89 ticks.
                case 3 -> {
                    if (tick == ArmorOverlordEntity.STOMP_HIT) {
                        overlord.stompNow(level);
                    }
                    if (tick >= ArmorOverlordEntity.STOMP_TIME) {
                        overlord.attack = 0;
                        overlord.stompCooldown = 60 + overlord.getRandom().nextInt(30);
                    }
                }
                // An unknown attack id is cleared, so the hunt returns to choosing a move.
                default -> overlord.attack = 0;
            }
        }
    }

    /**
     * The search: walks to the search position, then looks around it until the
     * search timer runs out or a target is found.
     */
    static class SearchGoal extends Goal {
        private final ArmorOverlordEntity overlord;
        private boolean arrived;
        private int repath;
        private int lookTimer;
        private Vec3 lookAt = Vec3.ZERO;

        SearchGoal(ArmorOverlordEntity overlord) {
            this.overlord = overlord;
            this.setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
        }

        @Override
        public boolean canUse() {
            // Needs both a positive timer and a position. Acquiring a target ends the search
            // through canContinueToUse.
            return overlord.getTarget() == null && overlord.searchTime > 0
                && overlord.searchPos != null;
        }

        @Override
        public boolean canContinueToUse() {
            return canUse();
        }

        @Override
        public boolean requiresUpdateEveryTick() {
            return true;
        }

        @Override
        public void start() {
            arrived = false;
            repath = 0;
            lookTimer = 0;
        }

        @Override
        public void stop() {
            // Without a target, the search state is cleared so it won't resume. If a target
            // interrupted the search, searchPos and searchTime are left as they are.
            overlord.getNavigation().stop();
            if (overlord.getTarget() == null) {
                overlord.searchPos = null;
                overlord.searchTime = 0;
            }
        }

        @Override
        public void tick() {
            Vec3 at = overlord.searchPos;
            if (at == null) {
                return;
            }
            // Counts down only while ticking, so the search lasts searchTime ticks of this goal.
            overlord.searchTime--;

            if (!arrived) {
                // Arrival is within 2.5 blocks (6.25 squared), or an idle navigator once a path
                // has been asked for (repath above 0) and repath is below 12. Requiring repath
                // below 12 keeps a just-issued path from counting as finished.
                if (overlord.distanceToSqr(at) < 6.25 || repath > 0 && repath < 12 && overlord.getNavigation().isDone()) {
                    arrived = true;
                    overlord.getNavigation().stop();
                } else if (--repath <= 0) {
                    // While travelling, a path to the spot is re-requested every 20 ticks at speed
                    // 0.9.
                    repath = 20;
                    overlord.getNavigation().moveTo(at.x, at.y, at.z, 0.9);
                }
                overlord.getLookControl().setLookAt(at.x, at.y + 1.0, at.z,
                    overlord.getHeadRotSpeed(), overlord.getMaxHeadXRot());
                return;
            }

            // Looking around: turn the head toward random points, sometimes calling out.
            if (--lookTimer <= 0) {
                // A new look point is picked every 25–49 ticks, within ±150° of the body's yaw, 8
                // blocks out and one block up. One time in three it also calls out.
                lookTimer = 25 + overlord.getRandom().nextInt(25);
                float ang = (overlord.yBodyRot + (overlord.getRandom().nextFloat() - 0.5f) * 300.0f) * Mth.DEG_TO_RAD;
                lookAt = overlord.position().add(-Mth.sin(ang) * 8.0, 1.0, Mth.cos(ang) * 8.0);
                if (overlord.getRandom().nextInt(3) == 0) {
                    overlord.playSound(ModSounds.OVERLORD_AMBIENT.get(), 1.2f, 1.0f);
                }
            }
            // Called every tick because the look target must be set again each tick to hold.
            overlord.getLookControl().setLookAt(lookAt.x, lookAt.y, lookAt.z,
                overlord.getHeadRotSpeed(), overlord.getMaxHeadXRot());
        }
    }

    /**
     * Idle listening: the overlord stops and turns its head to one side for a
     * while, until the timer runs out or it gets a target.
     */
    static class ListenGoal extends Goal {
        private final ArmorOverlordEntity overlord;
        private int time;
        private float yaw;

        ListenGoal(ArmorOverlordEntity overlord) {
            this.overlord = overlord;
            this.setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
        }

        @Override
        public boolean canUse() {
            // Only when no target and no search time remain, with a 1-in-260 chance per check.
            return overlord.getTarget() == null && overlord.searchTime <= 0
                && overlord.getRandom().nextInt(260) == 0;
        }

        @Override
        public boolean canContinueToUse() {
            // Ends when the timer runs out or a target appears.
            return time > 0 && overlord.getTarget() == null;
        }

        @Override
        public void start() {
            // Listens for 60–119 ticks, facing 70° to a random side of the body.
            time = 60 + overlord.getRandom().nextInt(60);
            yaw = overlord.yBodyRot + (overlord.getRandom().nextBoolean() ? 70.0f : -70.0f);
            // Holding the MOVE flag plus this stop keeps it standing still while listening.
            overlord.getNavigation().stop();
            overlord.playSound(ModSounds.OVERLORD_AMBIENT.get(), 1.3f, 0.9f);
        }

        @Override
        public void tick() {
            time--;
            float ang = yaw * Mth.DEG_TO_RAD;
            // Uses the same yaw-to-direction convention as the animator's forward vector. The look
            // point is 8 blocks out at eye height.
            overlord.getLookControl().setLookAt(overlord.getX() - Mth.sin(ang) * 8.0,
                overlord.getEyeY(), overlord.getZ() + Mth.cos(ang) * 8.0,
                overlord.getHeadRotSpeed(), overlord.getMaxHeadXRot());
        }
    }
}
