/*
 * Three AI goals for the cragback share one helper that recognizes edible plants. GrazeGoal fires
 * at random, far more often for babies, holds the mob still for a short timer and, near its end,
 * removes the plant at its feet or nibbles the lichen turf below, sometimes turning it to dirt.
 * DrinkGoal waits until the mob's thirst reaches a limit, samples nearby water that has a dry
 * standing spot beside it, walks there, drinks for a fixed time and then resets thirst. HerdGoal
 * now and then averages the positions of nearby live cragbacks and walks a straying mob back to
 * its own fixed spot near that average.
 */
package com.lansaza.alterna.entity;

import com.lansaza.alterna.block.ModBlocks;

import java.util.EnumSet;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/** The grazing and drinking routines, plus light herding. */
final class CragbackGoals {
    /**
     * Holds only nested goals and a static helper and is never instantiated.
     */
    private CragbackGoals() {
    }

    /**
     * Covers only the plant in the grazer's own block: the two lichen grasses and vanilla short
     * grass, tall grass and fern. Lichen turf is left out because the graze goal checks it
     * separately on the block below.
     */
    private static boolean isEdiblePlant(BlockState state) {
        return state.is(ModBlocks.LICHEN_GRASS.get())
                || state.is(ModBlocks.TALL_LICHEN_GRASS.get())
                || state.is(Blocks.SHORT_GRASS)
                || state.is(Blocks.TALL_GRASS)
                || state.is(Blocks.FERN);
    }

    /** Occasionally eats the grass or lichen it stands in; can nibble the turf below too. */
    static class GrazeGoal extends Goal {
        private final CragbackEntity mob;
        /**
         * Ticks left in the current graze; the goal ends when this reaches 0.
         */
        private int timer;

        GrazeGoal(CragbackEntity mob) {
            this.mob = mob;
            // Claims move, look and jump, so goals that need any of these cannot run while the mob
            // grazes.
            setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK, Flag.JUMP));
        }

        @Override
        public boolean canUse() {
            // A 1-in-60 chance per check for babies and 1-in-500 for adults.
            if (mob.getRandom().nextInt(mob.isBaby() ? 60 : 500) != 0) {
                return false;
            }
            BlockPos pos = mob.blockPosition();
            // Needs an edible plant in the mob's block or lichen turf directly under it. Both
            // cases are checked again at eat time because the blocks may change during the wait.
            return isEdiblePlant(mob.level().getBlockState(pos))
                    || mob.level().getBlockState(pos.below()).is(ModBlocks.LICHEN_TURF.get());
        }

        @Override
        public void start() {
            // The 40-tick length here and the 4-tick eat point in tick both go through
            // adjustedTickDelay, so they stay on the same time scale.
            this.timer = adjustedTickDelay(CragbackEntity.EAT_TICKS);
            mob.level().broadcastEntityEvent(mob, CragbackEntity.EVENT_EAT);
            // Stopping the path keeps the mob standing still while it eats.
            mob.getNavigation().stop();
        }

        @Override
        public boolean canContinueToUse() {
            return this.timer > 0;
        }

        @Override
        public void tick() {
            // Clamped so the timer never goes below zero. The eat step below runs only on the one
            // tick when the timer equals adjustedTickDelay(4). With unscaled delays of 40 and 4,
            // that is 36 ticks into the graze.
            this.timer = Math.max(0, this.timer - 1);
            if (this.timer != adjustedTickDelay(4)) {
                return;
            }
            BlockPos pos = mob.blockPosition();
            // Relies on goal ticks running against a server level.
            ServerLevel level = (ServerLevel) mob.level();
            BlockState here = level.getBlockState(pos);
            if (isEdiblePlant(here)) {
                // Removes the plant without drops.
                level.destroyBlock(pos, false);
                mob.onGrazed();
            } else {
                BlockPos below = pos.below();
                if (level.getBlockState(below).is(ModBlocks.LICHEN_TURF.get())) {
                    // Plays a level event at the turf with the turf's block id but leaves the
                    // block in place. Only a nextInt(3) roll of 0, one graze in three, turns it to
                    // dirt.
                    level.levelEvent(2001, below, Block.getId(ModBlocks.LICHEN_TURF.get().defaultBlockState()));
                    if (mob.getRandom().nextInt(3) == 0) {
                        level.setBlock(below, Blocks.DIRT.defaultBlockState(), Block.UPDATE_CLIENTS);
                    }
                    mob.onGrazed();
                }
            }
            // The eat sound plays even when neither case matched, for example when the plant
            // vanished during the wait.
            mob.playSound(SoundEvents.HORSE_EAT, 0.8F, 0.6F);
        }
    }

    /** When thirsty, walks to a shoreline spot beside the water and drinks. */
    static class DrinkGoal extends Goal {
        /**
         * Thirst value at or above which the mob looks for water.
         */
        private static final int THIRSTY = 3000;

        private final CragbackEntity mob;
        /**
         * The water block to face and the dry block beside it to walk to, both set by findWater.
         */
        private BlockPos water;
        private BlockPos stand;
        /**
         * Ticks of drinking left. Zero means the mob is still approaching.
         */
        private int drinking;
        /**
         * Ticks before the goal gives up, whether or not the water was reached.
         */
        private int timeout;

        DrinkGoal(CragbackEntity mob) {
            this.mob = mob;
            setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
        }

        @Override
        public boolean canUse() {
            // Besides thirst, a 1-in-40 roll and having no target are both required before the
            // water search runs.
            if (mob.thirst < THIRSTY || mob.getRandom().nextInt(40) != 0 || mob.getTarget() != null) {
                return false;
            }
            return findWater();
        }

        /**
         * Samples 160 random positions up to 16 blocks away horizontally and from 4 below to 2
         * above the mob. A sample counts if it holds water with air above it. Each horizontal
         * neighbour that is air over a block with a sturdy top face is a possible standing spot;
         * where the neighbour is not air, the block above it is tried instead (the shore of a
         * pond level with its banks).
         * The spot nearest the mob wins, and the method returns false when none qualifies.
         */
        private boolean findWater() {
            BlockPos origin = mob.blockPosition();
            Level level = mob.level();
            BlockPos best = null;
            BlockPos bestStand = null;
            double bestDist = Double.MAX_VALUE;
            for (int i = 0; i < 160; i++) {
                BlockPos p = origin.offset(mob.getRandom().nextInt(33) - 16, mob.getRandom().nextInt(7) - 4, mob.getRandom().nextInt(33) - 16);
                if (!level.getFluidState(p).is(FluidTags.WATER) || !level.getBlockState(p.above()).isAir()) {
                    continue;
                }
                for (Direction d : Direction.Plane.HORIZONTAL) {
                    BlockPos s = p.relative(d);
                    if (!level.getBlockState(s).isAir()) {
                        s = s.above();
                    }
                    if (level.getBlockState(s).isAir()
                            && level.getBlockState(s.below()).isFaceSturdy(level, s.below(), Direction.UP)) {
                        // Ranks by the standing spot's distance, since that is where the mob
                        // walks.
                        double dist = s.distSqr(origin);
                        if (dist < bestDist) {
                            bestDist = dist;
                            best = p;
                            bestStand = s;
                        }
                    }
                }
            }
            this.water = best;
            this.stand = bestStand;
            return best != null;
        }

        @Override
        public void start() {
            this.drinking = 0;
            this.timeout = 400;
            // Heads for the centre of the standing block. If the path ends short, tick later paths
            // straight to the water.
            mob.getNavigation().moveTo(stand.getX() + 0.5, stand.getY(), stand.getZ() + 0.5, 1.0);
        }

        @Override
        public boolean canContinueToUse() {
            // Keeps running while drinking, while a path is active, or while within 3 blocks (9
            // squared) of the standing spot. The 400-tick timeout ends it in any case.
            return this.timeout > 0
                    && (this.drinking > 0 || !mob.getNavigation().isDone() || mob.blockPosition().distSqr(stand) <= 9.0);
        }

        @Override
        public void tick() {
            this.timeout--;
            Vec3 w = Vec3.atCenterOf(water);
            // Aims the look 0.4 below the water block's centre.
            mob.getLookControl().setLookAt(w.x, w.y - 0.4, w.z);
            if (this.drinking > 0) {
                // At zero, thirst is reset and the timeout is zeroed so canContinueToUse ends the
                // goal. Until then a drink sound plays every 15 ticks.
                if (--this.drinking == 0) {
                    mob.thirst = 0;
                    this.timeout = 0;
                } else if (this.drinking % 15 == 0) {
                    mob.playSound(SoundEvents.GENERIC_DRINK.value(), 0.6F, 0.6F);
                }
                return;
            }
            // 12.96 is 3.6 squared. Within 3.6 blocks of the water's centre the mob stops and
            // starts a 60-tick drink, scaled by adjustedTickDelay. Farther away, once navigation
            // is idle, it paths straight to the water.
            if (mob.position().distanceToSqr(w) < 12.96) {
                mob.getNavigation().stop();
                this.drinking = adjustedTickDelay(CragbackEntity.DRINK_TICKS);
                mob.level().broadcastEntityEvent(mob, CragbackEntity.EVENT_DRINK);
            } else if (mob.getNavigation().isDone()) {
                mob.getNavigation().moveTo(w.x, w.y, w.z, 1.0);
            }
        }

        @Override
        public void stop() {
            this.water = null;
        }
    }

    /** Idle cragbacks drift toward their group instead of scattering. */
    static class HerdGoal extends Goal {
        private final CragbackEntity mob;
        /**
         * Average position of the other nearby cragbacks. canUse sets it, and start and
         * canContinueToUse read it.
         */
        private Vec3 center;
        /**
         * Countdown between herd scans. It starts at 0, so the first canUse scans at once.
         */
        private int recheck;

        HerdGoal(CragbackEntity mob) {
            this.mob = mob;
            setFlags(EnumSet.of(Flag.MOVE));
        }

        @Override
        public boolean canUse() {
            if (--this.recheck > 0) {
                return false;
            }
            // The next scan comes 60 to 99 ticks later, scaled by adjustedTickDelay, so the entity
            // search does not run every tick.
            this.recheck = adjustedTickDelay(60 + mob.getRandom().nextInt(40));
            // Searches 24 blocks horizontally and 8 vertically beyond the mob's box, skipping the
            // mob itself and dead cragbacks.
            List<CragbackEntity> herd = mob.level().getEntitiesOfClass(CragbackEntity.class,
                    mob.getBoundingBox().inflate(24.0, 8.0, 24.0),
                    e -> e != mob && e.isAlive());
            if (herd.isEmpty()) {
                return false;
            }
            double x = 0, y = 0, z = 0;
            for (CragbackEntity e : herd) {
                x += e.getX();
                y += e.getY();
                z += e.getZ();
            }
            this.center = new Vec3(x / herd.size(), y / herd.size(), z / herd.size());
            // Starts only when the mob is more than 9 blocks (81 squared) from the average. For
            // example, others at x = 0, 3 and 6 give a centre at x = 3, so a mob at x = 15 heads
            // back.
            return mob.position().distanceToSqr(this.center) > 81.0;
        }

        @Override
        public void start() {
            // Settle at a fixed spot just off the herd centre, never the centre itself.
            double a = (mob.getUUID().getLeastSignificantBits() & 0xFFFF) / 65536.0 * Math.PI * 2.0;
            // The angle comes from the low 16 bits of the UUID's low half, and the radius runs
            // from 3.5 to 6.5 blocks using the low 8 bits of its high half. Each cragback keeps
            // the same offset, so the herd spreads around the centre.
            double r = 3.5 + (mob.getUUID().getMostSignificantBits() & 0xFF) / 255.0 * 3.0;
            mob.getNavigation().moveTo(center.x + Math.cos(a) * r, center.y, center.z + Math.sin(a) * r, 0.9);
        }

        @Override
        public boolean canContinueToUse() {
            // Stops when the path ends or the mob is within 5 blocks (25 squared) of the centre.
            // Because the goal starts only beyond 9 blocks, it does not restart at once.
            return !mob.getNavigation().isDone() && mob.position().distanceToSqr(this.center) > 25.0;
        }
    }
}
