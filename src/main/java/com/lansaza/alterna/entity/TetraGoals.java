/*
 * Drives the tetra's behaviour: a custom flying move control plus the goals that feed it. Goals
 * never steer directly. Each tick they pass a wanted position and speed to TetraMoveControl, which
 * turns them into yaw, pitch and forward and vertical input. The classes share state through
 * fields on the entity. landTarget overrides the wanted position and is cleared by the goals' stop
 * methods. flightStuck is raised by the move control and used by the flock leader. flockLeader is
 * chosen by FlockFlightGoal and read by TakeOffGoal and LandGoal. The diving flag, toggled by the
 * hunt and swoop goals, turns off terrain following and allows steeper descents.
 */
package com.lansaza.alterna.entity;

import com.lansaza.alterna.block.ModBlocks;
import com.lansaza.alterna.block.TetraNestBlock;
import com.lansaza.alterna.sound.ModSounds;

import java.util.Comparator;
import java.util.EnumSet;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.MoveControl;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.animal.fish.AbstractFish;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SweetBerryBushBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * Only a holder for static helpers and nested classes; the private constructor keeps it from being
 * instantiated.
 */
final class TetraGoals {

	private TetraGoals() {
	}

	/**
	 * True only when p and the block above it are both air: two stacked free blocks.
	 */
	private static boolean freeAir(final Level level, final BlockPos p) {
		return level.getBlockState(p).isAir() && level.getBlockState(p.above()).isAir();
	}

	/** Skip optional activities when the tetra already has something better to do. */
	private static boolean busy(final TetraEntity t) {
		// Any one of these (an attack target, a carried egg, a sit order or riding) rules out
		// flocking, perching, fishing and foraging.
		return t.getTarget() != null || t.hasEgg || t.isOrderedToSit() || t.isPassenger();
	}

	/**
	 * Y just above the first solid or fluid block within {@code depth} blocks
	 * below {@code from}, or Integer.MIN_VALUE when there is none.
	 */
	static int floorBelow(final Level level, final BlockPos from, final int depth) {
		// Checks depth + 1 blocks, starting at from itself. Example: from y=70 with depth 6 scans
		// 70 down to 64; if 66 is the first solid block, the result is 67. Non-air blocks that are
		// neither solid nor fluid are passed through.
		final BlockPos.MutableBlockPos p = from.mutable();
		for (int i = 0; i <= depth; i++) {
			final BlockState s = level.getBlockState(p);
			// Fluid counts as floor too.
			if (!s.isAir() && (!s.getFluidState().isEmpty() || s.isSolid()))
				return p.getY() + 1;
			p.move(Direction.DOWN);
		}
		// Callers test for this sentinel before doing arithmetic with the result.
		return Integer.MIN_VALUE;
	}

	/** A dry, sturdy landing spot with two blocks of headroom near {@code around}. */
	static @Nullable Vec3 findLandingSpot(final TetraEntity mob, final Vec3 around, final int radius) {
		final Level level = mob.level();
		final RandomSource r = mob.getRandom();
		// Up to 24 random columns, each within ±radius of around; with radius 8, nextInt(17) - 8
		// gives offsets from -8 to 8. Each column starts 6 blocks above around.y.
		for (int i = 0; i < 24; i++) {
			final BlockPos col = BlockPos.containing(
					around.x + r.nextInt(radius * 2 + 1) - radius,
					around.y + 6,
					around.z + r.nextInt(radius * 2 + 1) - radius);
			for (int dy = 0; dy < 40; dy++) { // descend to the first solid floor
				final BlockPos p = col.below(dy);
				final BlockState below = level.getBlockState(p.below());
				// The first p that is air over a non-air block is the only candidate in the
				// column.
				if (!level.getBlockState(p).isAir() || below.isAir()) // not yet air over a floor, keep descending
					continue;
				// Accepts only a non-fluid floor with a sturdy top face and air at p, p+1 and p+2.
				if (below.getFluidState().isEmpty() && below.isFaceSturdy(level, p.below(), Direction.UP)
						&& level.getBlockState(p.above()).isAir() && level.getBlockState(p.above(2)).isAir())
					return Vec3.atBottomCenterOf(p);
				// Any other first floor ends the column, because searching lower would only find
				// space underneath it.
				break; // hit a fluid/weird floor; try another column
			}
		}
		// Every caller treats null as "no landing this tick" and tries again later.
		return null;
	}

	/**
	 * Velocity-based flight physics: yaw turns at a capped rate, pitch (and thus
	 * simulated lift) is derived from the target, and every goal funnels its
	 * wanted X/Y/Z through here — so turns know inertia, flocks sweep instead of
	 * vibrating, and swoops carry momentum through the target.
	 */
	static class TetraMoveControl extends MoveControl {
		private final TetraEntity tetra;
		/**
		 * Kept between ticks so that pitch eases toward its target through rotlerp instead of
		 * snapping.
		 */
		private float flightPitch;
		/**
		 * +1 or -1; fixes which way the avoidance turn goes for as long as avoidTicks stays
		 * positive.
		 */
		private int avoidSide = 1;
		private int avoidTicks;
		private @Nullable Vec3 checkPos; // stuck detection: pos sampled a second ago
		/**
		 * Counts down to the next stuck sample, which is taken every 20 ticks.
		 */
		private int checkTimer;
		private int escapeTicks; // committed escape after being stuck against geometry
		/**
		 * Fixed when an escape starts, so the whole escape heads in one direction even while yaw
		 * changes.
		 */
		private float escapeYaw;

		TetraMoveControl(final TetraEntity tetra) {
			super(tetra);
			this.tetra = tetra;
		}

		@Override
		public void tick() {
			// A perched bird gets no forward or vertical input at all.
			if (tetra.isPerched()) {
				this.operation = Operation.WAIT;
				this.mob.setZza(0.0F);
				this.mob.setYya(0.0F);
				return;
			}
			// On the ground the parent MoveControl does the walking; this branch only decides
			// whether to take off first.
			if (!tetra.isFlying()) {
				// Grounded: take off when the wanted position is well above or
				// far away, otherwise walk there.
				if (operation == Operation.MOVE_TO && tetra.canTakeOff() && !tetra.isInWater()) {
					final double dy = wantedY - mob.getY();
					final double dh = Math.hypot(wantedX - mob.getX(), wantedZ - mob.getZ());
					// Example: a wanted point 2 blocks up makes it take off; a point 10 blocks
					// away on the same level is walked to.
					if (dy > 1.6 || dh > 14.0) {
						tetra.takeOff();
						return;
					}
				}
				super.tick();
				return;
			}

			final Level level = mob.level();
			final Vec3 pos = mob.position();
			// The request is captured and then reset to WAIT, so a goal must call
			// setWantedPosition again every tick. Otherwise the next tick falls back to holding
			// the current heading.
			final boolean hasGoal = operation == Operation.MOVE_TO;
			operation = Operation.WAIT;

			double tx = wantedX;
			double ty = wantedY;
			double tz = wantedZ;
			double speedMod = speedModifier;
			final Vec3 land = tetra.landTarget;
			// A landing target overrides the goal's point and speeds it up to at least 1.0. It
			// also switches off terrain following, stuck detection and obstacle avoidance below.
			if (land != null) {
				tx = land.x;
				ty = land.y;
				tz = land.z;
				speedMod = Math.max(speedMod, 1.0);
			} else if (!hasGoal || speedMod <= 0 || pos.distanceToSqr(tx, ty, tz) < 4.0) {
				// Goal gone or reached (flight goals only request once): hold the
				// heading instead of collapsing to straight-down.
				final Vec3 fwd = Vec3.directionFromRotation(0, mob.getYRot());
				// The fallback target is 10 blocks ahead at the current height, flown at speed
				// 0.85.
				tx = pos.x + fwd.x * 10.0;
				ty = pos.y;
				tz = pos.z + fwd.z * 10.0;
				speedMod = 0.85;
			}

			// Terrain follow: keep a fixed clearance over the ground beneath the
			// current position and never rise into a ceiling.
			if (land == null && !tetra.isDiving()) {
				// Terrain following is skipped while diving, so a dive can drop right down to its
				// prey. Example: the floor scan returns 65 and ty is 60, so ty is lifted to 68.5.
				final int floor = floorBelow(level, mob.blockPosition(), 6);
				if (floor != Integer.MIN_VALUE && ty < floor + 3.5)
					ty = floor + 3.5;
				// Only a ceiling within 5 blocks caps the height; the cap is 1.6 below that
				// ceiling block.
				final int ceiling = ceilingAbove(level, mob.blockPosition(), 5);
				if (ceiling != Integer.MAX_VALUE) {
					double maxY = ceiling - 1.6;
					// Example: floor 65 and ceiling 69 give a cap of 67.4, which is below 68.5.
					// The cap then becomes (65 + 69) * 0.5 - 0.5 = 66.5.
					if (floor != Integer.MIN_VALUE && floor + 3.5 > maxY)
						maxY = (floor + ceiling) * 0.5 - 0.5; // tight squeeze: split the gap
					if (ty > maxY)
						ty = maxY;
				}
			}

			// Stuck detection: moved less than 2.5 blocks in the last second, so
			// commit to a turn-around escape.
			if (--checkTimer <= 0) {
				// The first sample only records checkPos. An escape starts only when none is
				// already running and the bird is not landing. escapeYaw lies 150 to 210 degrees
				// from the current heading, which roughly turns it around.
				if (checkPos != null && escapeTicks <= 0 && land == null
						&& pos.distanceTo(checkPos) < 2.5) {
					escapeTicks = 25;
					escapeYaw = mob.getYRot() + 150.0f + mob.getRandom().nextFloat() * 60.0f;
					tetra.flightStuck = true; // lets a flock leader pick a new waypoint
				}
				// The sample is refreshed every second whether or not an escape was triggered.
				checkPos = pos;
				checkTimer = 20;
			}

			final double dx = tx - pos.x;
			double dy = ty - pos.y;
			final double dz = tz - pos.z;
			double dh = Math.sqrt(dx * dx + dz * dz);
			final double dist = Math.sqrt(dh * dh + dy * dy);
			// atan2(dz, dx) - 90 converts to Minecraft yaw, where 0 faces +Z. Example: a target
			// due +Z gives atan2(1, 0) = 90 degrees, minus 90, so yaw 0.
			final float yaw = mob.getYRot();
			// Hold the heading when the target is nearly straight up/down (flock
			// slots stacked on one column) instead of slamming to north.
			float targetYaw = dh > 0.25 ? (float) (Mth.atan2(dz, dx) * (180.0F / (float) Math.PI)) - 90.0f : yaw;

			// The maximum turn per tick, in degrees: 9 when diving, 20 when within 6 blocks of a
			// landing target, 12 otherwise.
			float turnRate = tetra.isDiving() ? 9.0f : (land != null && dist < 6.0 ? 20.0f : 12.0f);
			// Steep climbs: when the altitude demand is much bigger than the
			// horizontal one, climb on the current heading.
			boolean steepClimb = dy > 1.5 && dh < dy * 0.8;
			// Example: dy=4 and dh=3 count as steep, since 3 < 3.2. The bird keeps its yaw, may
			// pitch up to 80 degrees and changes pitch at 14 degrees per tick.
			if (steepClimb)
				targetYaw = yaw;
			// Reactive obstacle avoidance: probe ahead along the velocity vector;
			// if blocked, commit to a turn away for a few ticks instead of
			// re-rolling sides every frame.
			if (land == null && blockedAhead(level, pos)) {
				// The side is only re-rolled after the previous avoidance has run out. Each
				// blocked tick resets the counter to 12, so avoidance lasts as long as the
				// blockage plus 12 ticks.
				if (avoidTicks <= 0)
					avoidSide = mob.getRandom().nextBoolean() ? 1 : -1;
				avoidTicks = 12;
			}
			if (avoidTicks > 0) {
				avoidTicks--;
				// The target is measured from the current yaw, so it moves with the bird, and the
				// bird keeps turning 22 degrees per tick toward one side.
				targetYaw = yaw + 90.0f * avoidSide;
				turnRate = 22.0f;
				// Climb only with a clear ceiling — cornering under an overhang
				// mustn't nose into it.
				if (ceilingAbove(level, mob.blockPosition(), 3) == Integer.MAX_VALUE)
					dy = Math.max(dy, 3.0);
			}
			// An escape overrides both avoidance and the goal's target. With dh fixed at 4 and dy
			// at ±2, the target pitch is about ∓26.6 degrees.
			if (escapeTicks > 0) {
				escapeTicks--;
				targetYaw = escapeYaw;
				turnRate = 25.0f;
				// Climb out when there's headroom, otherwise descend away from
				// the ceiling.
				dy = ceilingAbove(level, mob.blockPosition(), 3) != Integer.MAX_VALUE ? -2.0 : 2.0;
				dh = 4.0;
				steepClimb = false;
			}

			// Turn toward the target, capped rate per tick
			mob.setYRot(this.rotlerp(yaw, targetYaw, turnRate));
			// The body yaw follows the heading so the model faces the way it flies.
			mob.yBodyRot = mob.getYRot();

			// Pitch toward the target; clamped so cruising never loops. Diving and
			// landing allow a steeper descent, steep climbs a steeper ascent.
			float targetPitch = (float) (-Mth.atan2(dy, Math.max(dh, 0.001)) * (180.0F / (float) Math.PI));
			// A negative pitch means nose up, because a positive dy gives a negative angle. The
			// nose goes at most 55 degrees up (80 in steep climbs) and 55 degrees down (80 when
			// diving or landing).
			targetPitch = Mth.clamp(targetPitch,
					steepClimb ? -80.0f : -55.0f,
					tetra.isDiving() || land != null ? 80.0f : 55.0f);
			// Mid-turn it banks, not climbs hard
			final float turnDiff = Math.abs(Mth.wrapDegrees(targetYaw - yaw));
			// During turns of more than 90 degrees only 40% of the pitch is kept.
			if (turnDiff > 90.0f)
				targetPitch *= 0.4f;
			final float pitchRate = steepClimb ? 14.0f : 9.0f;
			flightPitch = rotlerp(flightPitch, targetPitch, pitchRate);

			// Example landing flare: at a distance of 3.5 the speed is halved, and below 1.4
			// blocks it stays at the floor of 20%.
			float speed = (float) (speedMod * mob.getAttributeValue(Attributes.FLYING_SPEED));
			if (land != null && dist < 7.0)
				speed *= (float) Math.max(0.2, dist / 7.0); // flare for landing
			else if (turnDiff > 100.0f)
				speed *= 0.7f;
			mob.setSpeed(speed);

			// The travel input is split by pitch into forward and vertical parts. Pitch 30 (nose
			// down) gives zza 0.87 and yya -0.5.
			final float p = flightPitch * Mth.DEG_TO_RAD;
			mob.setZza(Mth.cos(p));
			mob.setYya(-Mth.sin(p));
			mob.setXxa(0.0f);
		}

		/** Y of the first block with a collision shape within {@code height} above {@code from}, or Integer.MAX_VALUE if none. */
		private static int ceilingAbove(final Level level, final BlockPos from, final int height) {
			final BlockPos.MutableBlockPos p = from.mutable();
			for (int i = 1; i <= height; i++) {
				p.move(Direction.UP);
				if (!level.getBlockState(p).getCollisionShape(level, p).isEmpty())
					return p.getY();
			}
			return Integer.MAX_VALUE;
		}

		/** Probe 2 and 5 blocks along the heading for solid collision shapes. */
		private boolean blockedAhead(final Level level, final Vec3 pos) {
			// Probes along the actual velocity rather than the yaw. The horizontal part is
			// normalised; the vertical part v.y is scaled by i without normalising.
			final Vec3 v = mob.getDeltaMovement();
			final double h = Math.sqrt(v.x * v.x + v.z * v.z);
			if (h < 0.05) // no meaningful heading
				return false;
			// i takes only the values 2 and 5. Each probe sits half a block above the bird's feet.
			for (int i = 2; i <= 5; i += 3) {
				final BlockPos p = BlockPos.containing(pos.x + v.x / h * i, pos.y + 0.5 + v.y * i,
						pos.z + v.z / h * i);
				if (!level.getBlockState(p).getCollisionShape(level, p).isEmpty())
					return true;
			}
			return false;
		}
	}

	/** In water: push upward and take off. */
	static class EscapeWaterGoal extends Goal {
		private final TetraEntity mob;

		EscapeWaterGoal(final TetraEntity mob) {
			this.mob = mob;
			this.setFlags(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.JUMP));
		}

		@Override
		public boolean canUse() {
			// Runs every tick the bird is in water and stops once it is out.
			return mob.isInWater();
		}

		@Override
		public void tick() {
			// Adds 0.12 of upward velocity each tick; takeOff is called only when the bird is not
			// already flying.
			mob.setDeltaMovement(mob.getDeltaMovement().add(0.0D, 0.12D, 0.0D));
			if (!mob.isFlying())
				mob.takeOff();
		}
	}

	/** Wander on foot only while grounded and not perched. */
	static class GroundStrollGoal extends WaterAvoidingRandomStrollGoal {
		private final TetraEntity tetra;

		GroundStrollGoal(final TetraEntity mob) {
			super(mob, 1.0D, 0.01F);
			this.tetra = mob;
		}

		@Override
		public boolean canUse() {
			return !tetra.isFlying() && !tetra.isPerched() && super.canUse();
		}

		@Override
		public boolean canContinueToUse() {
			// The continue check leaves out the perch test, so only taking off ends a stroll that
			// has already started.
			return !tetra.isFlying() && super.canContinueToUse();
		}
	}

	/** Take off at random once rested, to follow an airborne leader, or when a player comes close. */
	static class TakeOffGoal extends Goal {
		private final TetraEntity mob;

		TakeOffGoal(final TetraEntity mob) {
			this.mob = mob;
			this.setFlags(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.JUMP));
		}

		@Override
		public boolean canUse() {
			// Requires a bird that is standing on the ground, not flying and not perched, and that
			// canTakeOff allows.
			if (mob.isFlying() || mob.isPerched() || !mob.canTakeOff() || !mob.onGround())
				return false;
			if (mob.isTame()) // tame tetras don't take off on their own
				return false;
			// Rested: random takeoff. While resting, only a departing leader or a
			// nearby player gets it airborne.
			if (mob.restTime <= 0)
				return mob.getRandom().nextInt(20) == 0;
			final TetraEntity leader = mob.flockLeader;
			// A flying leader more than 6 blocks away (36 squared) pulls a resting bird up, with a
			// 1 in 8 chance per check.
			if (leader != null && leader != mob && leader.isAlive() && leader.isFlying()
					&& leader.distanceToSqr(mob) > 36.0)
				return mob.getRandom().nextInt(8) == 0;
			final Player near = mob.level().getNearestPlayer(mob, 5.0);
			// Only a player within 5 blocks counts, and spectators, creative players and players
			// for whom isDiscrete holds are ignored.
			return near != null && !near.isSpectator() && !near.isCreative() && !near.isDiscrete();
		}

		@Override
		public boolean canContinueToUse() {
			// A one-shot goal: start calls takeOff and the goal ends right away.
			return false;
		}

		@Override
		public void start() {
			mob.takeOff();
		}
	}

	/**
	 * Flying flocks: the nearby tetra with the lowest UUID leads, cruising
	 * between waypoints, and every other bird gravitates to a fixed spot in the
	 * leader's frame, so the flock sweeps together instead of each bird
	 * tracking its own private target.
	 */
	static class FlockFlightGoal extends Goal {
		private final TetraEntity mob;
		/**
		 * Used only while this bird leads; it is dropped when the bird is stuck, has arrived or
		 * the timer runs out.
		 */
		private @Nullable Vec3 waypoint; // leader-only cruise waypoint
		private int waypointTimer;
		/**
		 * Starts at 0, so the first tick elects a leader at once.
		 */
		private int relead; // leader re-election cadence
		/**
		 * The speed modifier for the current waypoint, rolled between 0.8 and 1.3.
		 */
		private double cruise = 1.0;
		private final Vec3 slot; // fixed formation slot in the leader's local frame

		FlockFlightGoal(final TetraEntity mob) {
			this.mob = mob;
			this.setFlags(EnumSet.of(Goal.Flag.MOVE));
			// Slot seeded from the UUID, so each bird keeps the same place in formation.
			final RandomSource r = RandomSource.create(mob.getUUID().getLeastSignificantBits());
			final double side = (r.nextBoolean() ? 1 : -1) * (2.0 + r.nextDouble() * 4.0);
			this.slot = new Vec3(side, (r.nextDouble() - 0.5) * 2.5, 2.0 + Math.abs(side) * 0.9);
		}

		@Override
		public boolean canUse() {
			// Tame birds join flocks only when they have no owner.
			return mob.isFlying() && !busy(mob) && (!mob.isTame() || mob.getOwner() == null);
		}

		@Override
		public boolean canContinueToUse() {
			return canUse();
		}

		/** Lowest UUID among nearby wild adults becomes leader — stable across the flock, cheap. */
		private TetraEntity findLeader() {
			// The search box reaches 32 blocks sideways and 20 up or down. The current leader
			// stays a candidate even after it lands.
			final List<TetraEntity> near = mob.level().getEntitiesOfClass(TetraEntity.class,
					mob.getBoundingBox().inflate(32.0, 20.0, 32.0),
					t -> t.isAlive() && !t.isTame() && !t.isBaby()
							&& (t.isFlying() || t.isPerched() || t == mob.flockLeader));
			// Adding the bird itself means the minimum is never empty and the bird can choose
			// itself. Birds with overlapping neighbourhoods tend to choose the same lowest UUID.
			near.add(mob);
			return near.stream().min(Comparator.comparing(Entity::getUUID)).orElse(mob);
		}

		@Override
		public void tick() {
			// Re-elects every 40 to 59 ticks instead of every tick.
			if (--relead <= 0) {
				mob.flockLeader = mob.isBaby() ? mob : findLeader(); // babies lead themselves
				relead = 40 + mob.getRandom().nextInt(20);
			}
			final TetraEntity leader = mob.flockLeader;
			// Only a living, flying leader that is not this bird gets followed. When the leader is
			// grounded, this bird cruises on its own until LandGoal takes over.
			if (leader != null && leader != mob && leader.isAlive() && leader.isFlying()) {
				follow(leader);
			} else {
				lead();
			}
		}

		private void lead() {
			if (mob.flightStuck) { // wall trouble reported: fly a fresh heading
				mob.flightStuck = false;
				waypoint = null;
			}
			// A new waypoint is picked when there is none, when 300 ticks have passed, or when the
			// bird is within 6 blocks of it. The timer is only decremented while a waypoint
			// exists.
			if (waypoint == null || --waypointTimer <= 0 || mob.position().distanceToSqr(waypoint) < 36.0) {
				waypoint = pickWaypoint();
				waypointTimer = 300;
				cruise = 0.8 + mob.getRandom().nextDouble() * 0.5;
			}
			// If pickWaypoint fails, no position is requested, so the move control holds the
			// heading and a new pick is tried next tick.
			if (waypoint != null)
				mob.getMoveControl().setWantedPosition(waypoint.x, waypoint.y, waypoint.z, cruise);
		}

		/**
		 * Slot-follow with velocity anticipation: aim where the leader is going,
		 * speed up the farther the slot is, and soft-repel from nearby
		 * flock-mates.
		 */
		private void follow(final TetraEntity leader) {
			// Rotates the slot into world space using the leader's yaw. Example: at yaw 0 (facing
			// +Z), ox = -slot.x and oz = -slot.z, so a positive slot.z puts the bird behind the
			// leader.
			final float yaw = leader.getYRot() * Mth.DEG_TO_RAD;
			final double sin = Mth.sin(yaw);
			final double cos = Mth.cos(yaw);
			final double ox = -cos * slot.x + sin * slot.z;
			final double oz = -sin * slot.x - cos * slot.z;
			// Aims where the leader will be 6 ticks ahead at its current velocity.
			final Vec3 lead = leader.getDeltaMovement().scale(6.0);
			Vec3 target = leader.position().add(lead).add(ox, slot.y, oz);
			Vec3 push = Vec3.ZERO;
			// Pushes away from each flying tetra within 2.5 blocks. Each push has length 1/d, with
			// d floored at 0.3, and the total is then tripled. A neighbour 1 block away moves the
			// target 3 blocks.
			for (final TetraEntity other : mob.level().getEntitiesOfClass(TetraEntity.class,
					mob.getBoundingBox().inflate(2.5), t -> t != mob && t.isFlying())) {
				Vec3 away = mob.position().subtract(other.position());
				final double d = Math.max(0.3, away.length());
				push = push.add(away.scale(1.0 / (d * d)));
			}
			target = target.add(push.scale(3.0));
			final double dist = mob.position().distanceTo(target);
			// The speed tiers step down from 1.6 beyond 14 blocks to 0.9 within 2.5, so birds
			// sprint back into place and then ease off.
			final double speed = dist > 14.0 ? 1.6 : (dist > 6.0 ? 1.25 : (dist > 2.5 ? 1.05 : 0.9));
			mob.getMoveControl().setWantedPosition(target.x, target.y, target.z, speed);
		}

		/**
		 * Pick a waypoint 18-48 blocks out from home with clear air above, 6-27
		 * blocks of open air beneath, and a clear line of sight from here.
		 */
		private @Nullable Vec3 pickWaypoint() {
			final RandomSource r = mob.getRandom();
			final Level level = mob.level();
			final BlockPos origin = mob.blockPosition();
			// Circle around the home nest when there is one.
			final BlockPos home = mob.homeNest != null ? mob.homeNest : origin;
			final Vec3 eye = mob.position().add(0.0, 0.45, 0.0);
			for (int i = 0; i < 24; i++) {
				final double a = r.nextDouble() * Math.PI * 2;
				// The distance is 18 to 48 blocks, and the height offset from home is -6 to +8.
				final double d = 18 + r.nextDouble() * 30;
				final BlockPos p = home.offset((int) (Math.cos(a) * d),
						r.nextInt(15) - 6, (int) (Math.sin(a) * d));
				if (freeAir(level, p)) {
					boolean open = true;
					// Together with freeAir this needs air from p up to p+5.
					int up = 2;
					for (; up <= 5 && open; up++)
						open = level.getBlockState(p.above(up)).isAir();
					if (!open)
						continue;
					int air = 0;
					// Counts air straight down, stopping at 28 blocks or at the world's minimum
					// height.
					for (BlockPos q = p.below(); air < 28 && level.getBlockState(q).isAir()
							&& q.getY() > level.getMinY(); q = q.below())
						air++;
					// The air beneath must be 6 to 27 blocks deep: enough room to fly, but not a
					// bottomless drop.
					if (air >= 6 && air < 28) {
						final Vec3 c = Vec3.atCenterOf(p);
						// The ray starts 0.45 above the feet, ends at the block centre, and stops
						// on collision shapes but not on fluids. MISS means nothing blocked it.
						if (level.clip(new ClipContext(eye, c, ClipContext.Block.COLLIDER,
								ClipContext.Fluid.NONE, mob)).getType() == HitResult.Type.MISS)
							return c;
					}
				}
			}
			return null;
		}
	}

	/** Descend to a landing spot near a grounded flock leader, or, for a lone bird, at random after a long flight. */
	static class LandGoal extends Goal {
		private final TetraEntity mob;
		private int timeout;

		LandGoal(final TetraEntity mob) {
			this.mob = mob;
			this.setFlags(EnumSet.of(Goal.Flag.MOVE));
		}

		@Override
		public boolean canUse() {
			// A bird with an attack target or a carried egg never starts landing here.
			if (!mob.isFlying() || mob.getTarget() != null || mob.hasEgg)
				return false;
			// Sitting birds land where they are; tame birds otherwise stay up.
			if (mob.timeFlying >= 60) {
				Vec3 around = null;
				if (mob.isOrderedToSit()) {
					around = mob.position();
				} else {
					if (mob.isTame())
						return false;
					final TetraEntity leader = mob.flockLeader;
					// Follows a leader that stands on the ground (not perched) within 40 blocks
					// (1600 squared).
					if (leader != null && leader != mob && leader.isAlive() && !leader.isFlying()
							&& !leader.isPerched() && leader.distanceToSqr(mob) < 1600.0)
						around = leader.position();
					else if ((leader == null || leader == mob) && mob.timeFlying > 500
							&& mob.getRandom().nextInt(400) == 0)
						around = mob.position();
				}
				if (around == null)
					return false;
				// Sitting birds search within 2 blocks, all others within 8.
				final Vec3 spot = findLandingSpot(mob, around, mob.isOrderedToSit() ? 2 : 8);
				if (spot == null)
					return false;
				// The target is set already in canUse, so the move control starts steering to it
				// from the next tick.
				mob.landTarget = spot;
				return true;
			}
			return false;
		}

		@Override
		public void start() {
			timeout = 400;
		}

		@Override
		public boolean canContinueToUse() {
			// The pre-decrement gives up after 400 ticks. The goal also ends once something clears
			// landTarget.
			return mob.isFlying() && mob.landTarget != null && --timeout > 0 && mob.getTarget() == null;
		}

		@Override
		public void tick() {
			final Vec3 t = mob.landTarget;
			if (t == null)
				return;
			mob.getMoveControl().setWantedPosition(t.x, t.y, t.z, 1.0);
			// The landing counts once the bird is on the ground or within 0.8 blocks of the spot;
			// land receives a value from 400 to 999.
			if (mob.onGround() || mob.position().distanceToSqr(t) < 0.8 * 0.8)
				mob.land(400 + mob.getRandom().nextInt(600));
		}

		@Override
		public void stop() {
			// Clearing the target gives control back to the wanted position, including when a
			// landing times out.
			mob.landTarget = null;
		}
	}

	/** Tame flight: circle the owner, landing beside them when they stand still. */
	static class FollowOwnerFlightGoal extends Goal {
		private final TetraEntity mob;
		private @Nullable LivingEntity owner;
		private double angle;

		FollowOwnerFlightGoal(final TetraEntity mob) {
			this.mob = mob;
			this.setFlags(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
		}

		@Override
		public boolean canUse() {
			final LivingEntity o = mob.getOwner();
			if (o == null || mob.unableToMoveToOwner() || mob.getTarget() != null)
				return false;
			// The start distance is 4 blocks while flying and 7 on the ground.
			if (mob.distanceToSqr(o) < (mob.isFlying() ? 16.0 : 49.0))
				return false;
			this.owner = o;
			return true;
		}

		@Override
		public boolean canContinueToUse() {
			return owner != null && owner.isAlive() && !mob.unableToMoveToOwner()
					&& mob.getTarget() == null
					// hysteresis: stop following just inside 3 blocks, not at the
					// start distance, or the control flip-flops there; a bird
					// still heading for its landing spot keeps going
					&& (mob.landTarget != null || mob.distanceToSqr(owner) > 9.0);
		}

		@Override
		public void start() {
			this.angle = mob.getRandom().nextDouble() * Math.PI * 2;
			// Called even when starting on the ground, so the circling begins airborne.
			mob.takeOff();
		}

		@Override
		public void tick() {
			final LivingEntity o = owner;
			if (o == null)
				return;
			// Teleports only beyond 36 blocks (1296 squared), and only when
			// shouldTryTeleportToOwner allows it.
			if (mob.shouldTryTeleportToOwner() && mob.distanceToSqr(o) > 36.0 * 36.0) {
				mob.tryToTeleportToOwner();
				return;
			}
			mob.getLookControl().setLookAt(o, 10.0f, mob.getMaxHeadXRot());
			// Owner standing still: come down and land beside them
			final boolean ownerMoving = o.getDeltaMovement().horizontalDistanceSqr() > 0.003;
			// A landing spot is only searched for within 8 blocks of the owner. A null result is
			// simply retried on the next tick.
			if (!ownerMoving && mob.distanceToSqr(o) < 64.0 && mob.isFlying() && mob.landTarget == null)
				mob.landTarget = findLandingSpot(mob, o.position(), 2);
			if (mob.landTarget != null) {
				final Vec3 t = mob.landTarget;
				mob.getMoveControl().setWantedPosition(t.x, t.y, t.z, 1.0);
				if (mob.onGround() || mob.position().distanceToSqr(t) < 0.8 * 0.8)
					mob.land(40);
				// Once the target is cleared, the circle point 3.5 blocks up makes a grounded
				// bird's move control take off again, because dy > 1.6.
				if (ownerMoving)
					mob.landTarget = null; // lift off and follow once the owner moves
				return;
			}
			// 0.06 rad per tick goes round the circle in about 105 ticks, on a radius of 4 and 3.5
			// blocks above the owner.
			angle += 0.06;
			final Vec3 c = o.position().add(Math.cos(angle) * 4.0, 3.5, Math.sin(angle) * 4.0);
			final double d = mob.position().distanceTo(c);
			// catch up fast when badly out of position
			mob.getMoveControl().setWantedPosition(c.x, c.y, c.z, d > 12.0 ? 1.7 : 1.15);
		}

		@Override
		public void stop() {
			owner = null;
			mob.landTarget = null;
		}
	}

	/** Fly to a sturdy cliff face with open air around it and cling there. */
	static class PerchOnCliffGoal extends Goal {
		private final TetraEntity mob;
		private @Nullable BlockPos spot;
		private @Nullable Direction wall;
		private int approach;
		private int clingTime;

		PerchOnCliffGoal(final TetraEntity mob) {
			this.mob = mob;
			this.setFlags(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
		}

		@Override
		public boolean canUse() {
			// perchCooldown is set only by an approach that failed (see stop).
			if (!mob.isFlying() || mob.perchCooldown > 0 || busy(mob) || mob.isBaby())
				return false;
			if (mob.isTame() && mob.getOwner() != null) // tame birds with an owner don't perch
				return false;
			// Only after flying a while, and rarely
			if (mob.timeFlying < 100 || mob.getRandom().nextInt(60) != 0)
				return false;
			return findSpot();
		}

		private boolean findSpot() {
			final Level level = mob.level();
			final RandomSource r = mob.getRandom();
			final BlockPos origin = mob.blockPosition();
			for (int i = 0; i < 40; i++) {
				// Samples 40 points within ±16 blocks sideways and ±7 up or down.
				final BlockPos p = origin.offset(r.nextInt(33) - 16, r.nextInt(15) - 7, r.nextInt(33) - 16);
				if (!level.getBlockState(p).isAir() || !level.getBlockState(p.above()).isAir())
					continue;
				if (!level.getBlockState(p.below()).isAir() || !level.getBlockState(p.below(2)).isAir())
					continue; // must hang in open air, not stand on a floor
				for (final Direction d : Direction.Plane.HORIZONTAL) {
					final BlockPos w = p.relative(d);
					final BlockState ws = level.getBlockState(w);
					// The wall block and the one above it must present a sturdy face toward p. The
					// two blocks on the far side of p must be air so the bird can come in from
					// there.
					if (ws.isFaceSturdy(level, w, d.getOpposite())
							&& level.getBlockState(w.above()).isFaceSturdy(level, w.above(), d.getOpposite())
							&& level.getBlockState(p.relative(d.getOpposite())).isAir()
							&& level.getBlockState(p.relative(d.getOpposite(), 2)).isAir()) {
						this.spot = p;
						this.wall = d;
						return true;
					}
				}
			}
			return false;
		}

		@Override
		public void start() {
			// The approach lasts at most 300 ticks; clingTime is set only once the bird has
			// perched.
			approach = 300;
			clingTime = 0;
		}

		@Override
		public boolean canContinueToUse() {
			if (mob.getTarget() != null)
				return false;
			// While perched, only the cling timer decides; approach and spot no longer matter.
			if (mob.isPerched())
				return clingTime > 0;
			return mob.isFlying() && approach > 0 && spot != null;
		}

		@Override
		public void tick() {
			if (mob.isPerched()) {
				clingTime--;
				// Cling, occasionally glancing around.
				if (mob.getRandom().nextInt(40) == 0) {
					final Vec3 look = mob.position().add((mob.getRandom().nextDouble() - 0.5) * 16,
							(mob.getRandom().nextDouble() - 0.6) * 8, (mob.getRandom().nextDouble() - 0.5) * 16);
					mob.getLookControl().setLookAt(look.x, look.y, look.z);
				}
				return;
			}
			if (spot == null || wall == null)
				return;
			approach--;
			final Vec3 c = Vec3.atCenterOf(spot);
			final double far = mob.position().distanceToSqr(c);
			// Example: with the wall to the EAST (step +1 in X), the staging point is 4 blocks
			// west of the spot and 0.5 higher.
			if (far > 6.0 * 6.0) {
				// approach from the open side, in front of the wall
				final Vec3 front = c.add(-wall.getStepX() * 4.0, 0.5, -wall.getStepZ() * 4.0);
				mob.getMoveControl().setWantedPosition(front.x, front.y, front.z, 1.15);
			} else {
				// close in on the spot
				mob.landTarget = c;
				mob.getMoveControl().setWantedPosition(c.x, c.y, c.z, 1.0);
			}
			// Perches within 1.3 blocks, but only if the spot is still air.
			if (far < 1.3 * 1.3 && mob.level().getBlockState(spot).isAir()) {
				mob.landTarget = null;
				mob.perch(spot, wall);
				// Clings for 200 to 599 ticks, as scaled by adjustedTickDelay.
				this.clingTime = adjustedTickDelay(200 + mob.getRandom().nextInt(400));
				mob.playSound(ModSounds.TETRA_AMBIENT.get(), 0.7f, 0.95f);
			}
		}

		@Override
		public void stop() {
			mob.landTarget = null;
			// A perched bird is released; a bird that never reached the spot gets a 300-tick
			// cooldown instead.
			if (mob.isPerched())
				mob.unperch();
			else
				mob.perchCooldown = 300;
			spot = null;
		}
	}

	/** Circle above the nearest fish, then dive on it and eat it. */
	static class HuntFishGoal extends Goal {
		private final TetraEntity mob;
		private @Nullable AbstractFish prey;
		private int timeout;
		private double circle;

		HuntFishGoal(final TetraEntity mob) {
			this.mob = mob;
			this.setFlags(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
		}

		@Override
		public boolean canUse() {
			// Ruled out by fishCooldown, by perching, and by the busy conditions.
			if (mob.fishCooldown > 0 || mob.isPerched() || busy(mob))
				return false;
			if (!mob.isFlying() && mob.restTime > 0) // resting on the ground: stay put
				return false;
			// Each check has a 1 in 30 chance before the costly entity search.
			if (mob.getRandom().nextInt(30) != 0)
				return false;
			// Looks 24 blocks sideways and 20 up or down for live fish in water.
			final List<AbstractFish> fish = mob.level().getEntitiesOfClass(AbstractFish.class,
					mob.getBoundingBox().inflate(24.0, 20.0, 24.0), f -> f.isAlive() && f.isInWater());
			if (fish.isEmpty())
				return false;
			// get() always finds a value here, because the list was just checked to be non-empty.
			this.prey = fish.stream().min(Comparator.comparingDouble(f -> f.distanceToSqr(mob)))
					.get();
			return true;
		}

		@Override
		public void start() {
			timeout = 400;
			circle = mob.getRandom().nextDouble() * Math.PI * 2;
			// A bird on the ground takes off first, because the chase runs only while flying (see
			// canContinueToUse).
			mob.takeOff();
		}

		@Override
		public boolean canContinueToUse() {
			return prey != null && prey.isAlive() && timeout > 0 && mob.getTarget() == null && mob.isFlying();
		}

		@Override
		public void tick() {
			if (prey == null)
				return;
			timeout--;
			// horizontal distance to the prey
			final double horiz = Math.hypot(mob.getX() - prey.getX(), mob.getZ() - prey.getZ());
			mob.getLookControl().setLookAt(prey);
			if (!mob.isDiving()) {
				// Circles at 0.07 rad per tick with a radius of 5, 7 blocks above the prey.
				circle += 0.07;
				final Vec3 above = prey.position().add(Math.cos(circle) * 5.0, 7.0, Math.sin(circle) * 5.0);
				mob.getMoveControl().setWantedPosition(above.x, above.y, above.z, 1.15);
				// A dive starts within 7 blocks sideways and more than 4 above the prey, with a 1
				// in 15 chance per tick.
				if (horiz < 7.0 && mob.getY() > prey.getY() + 4.0 && mob.getRandom().nextInt(15) == 0) {
					mob.setDiving(true);
					mob.playSound(SoundEvents.PHANTOM_SWOOP, 0.6f, 1.7f);
				}
			} else {
				// While diving, the move control skips terrain following and allows an 80-degree
				// nose-down pitch, so the speed-2.0 dive can reach the water.
				mob.getMoveControl().setWantedPosition(prey.getX(), prey.getY(), prey.getZ(), 2.0);
				// Catches within 1.8 blocks (3.24 squared), and only on the server.
				if (mob.distanceToSqr(prey) < 3.24 && mob.level() instanceof final ServerLevel server) {
					prey.hurtServer(server, mob.damageSources().mobAttack(mob), 50.0f);
					mob.eatFish();
					mob.setDiving(false);
					// Cancels any downward speed and adds 0.55 upward, so the bird climbs away.
					mob.setDeltaMovement(mob.getDeltaMovement().multiply(1.0, 0.0, 1.0).add(0.0, 0.55, 0.0));
					timeout = 0;
				} else if (mob.getY() < prey.getY() - 1.0 || mob.isInWater()) {
					mob.setDiving(false); // overshot the prey or hit the water: pull up and retry
				}
			}
		}

		@Override
		public void stop() {
			mob.setDiving(false);
			prey = null;
		}
	}

	/** Find the nearest ripe berry bush and pluck a berry from it. */
	static class ForageBerryGoal extends Goal {
		private final TetraEntity mob;
		private @Nullable BlockPos bush;
		private int timeout;

		ForageBerryGoal(final TetraEntity mob) {
			this.mob = mob;
			this.setFlags(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
		}

		/** Any sweet berry bush, white currants included, at age 2 or more. */
		private static boolean ripe(final BlockState s) {
			return s.getBlock() instanceof SweetBerryBushBlock && s.getValue(SweetBerryBushBlock.AGE) >= 2;
		}

		@Override
		public boolean canUse() {
			// Ruled out by a held berry, by forageCooldown, by perching, and by the busy
			// conditions.
			if (mob.isHoldingBerry() || mob.forageCooldown > 0 || mob.isPerched() || busy(mob))
				return false;
			// The 1 in 80 roll guards a scan of 29 × 13 × 29 blocks.
			if (mob.getRandom().nextInt(80) != 0)
				return false;
			// Nearest ripe bush with air above it.
			final Level level = mob.level();
			BlockPos best = null;
			double bestD = Double.MAX_VALUE;
			for (final BlockPos p : BlockPos.betweenClosed(
					mob.blockPosition().offset(-14, -8, -14), mob.blockPosition().offset(14, 4, 14))) {
				if (ripe(level.getBlockState(p)) && level.getBlockState(p.above()).isAir()) {
					final double d = p.distSqr(mob.blockPosition());
					if (d < bestD) {
						bestD = d;
						// betweenClosed hands out a reused mutable position, so the best one must
						// be copied with immutable.
						best = p.immutable();
					}
				}
			}
			if (best == null) {
				// An empty scan waits 200 ticks before scanning again.
				mob.forageCooldown = 200; // nothing nearby, stop scanning for a while
				return false;
			}
			bush = best;
			return true;
		}

		@Override
		public void start() {
			timeout = 400;
		}

		@Override
		public boolean canContinueToUse() {
			// Ends after 400 ticks, when a berry is held, when a target appears, or when the bush
			// stops being ripe.
			return bush != null && --timeout > 0 && !mob.isHoldingBerry() && mob.getTarget() == null
					&& ripe(mob.level().getBlockState(bush));
		}

		@Override
		public void tick() {
			if (bush == null)
				return;
			// Approach the top of the bush
			final Vec3 top = Vec3.atBottomCenterOf(bush).add(0.0, 1.0, 0.0);
			mob.getLookControl().setLookAt(top.x, top.y - 0.5, top.z);
			final double d2 = mob.position().distanceToSqr(top);
			// In flight: hover over it, then land on it. On the ground: walk there.
			if (mob.isFlying()) {
				// Beyond 9 blocks the bird heads for a point 3 blocks above the bush; closer in,
				// the bush top becomes a landing target.
				if (d2 > 9.0 * 9.0)
					mob.getMoveControl().setWantedPosition(top.x, top.y + 3.0, top.z, 1.1);
				else {
					mob.landTarget = top; // pin while leaning in to pluck
					mob.getMoveControl().setWantedPosition(top.x, top.y, top.z, 1.0);
				}
			} else if (mob.getNavigation().isDone() || mob.tickCount % 20 == 0) {
				mob.getNavigation().moveTo(top.x, bush.getY(), top.z, 1.0);
			}
			// Plucks within 1.6 blocks, whether flying or walking.
			if (d2 < 1.6 * 1.6)
				pluck();
		}

		private void pluck() {
			final Level level = mob.level();
			final BlockState st = level.getBlockState(bush);
			// Ripeness is checked again, because the bush may have changed since canUse.
			if (!ripe(st))
				return;
			// White currants yield 2 berries, regular bushes 1.
			final int berry = st.is(ModBlocks.WHITE_CURRANT_BERRY_BUSH.get()) ? 2 : 1;
			// Drops the bush to age 1. UPDATE_CLIENTS sends the change to clients without a
			// neighbour update.
			level.setBlock(bush, st.setValue(SweetBerryBushBlock.AGE, 1), Block.UPDATE_CLIENTS);
			level.playSound(null, bush, SoundEvents.SWEET_BERRY_BUSH_PICK_BERRIES, SoundSource.BLOCKS, 0.8f, 1.1f);
			mob.holdBerry(berry);
			// Waits 900 to 2099 ticks before foraging again.
			mob.forageCooldown = 900 + mob.getRandom().nextInt(1200);
			// Clearing the pin lets a flying bird fly away rather than land on the bush.
			mob.landTarget = null;
			if (mob.isFlying())
				mob.setDeltaMovement(mob.getDeltaMovement().add(0.0, 0.3, 0.0)); // hop-flap off with it
		}

		@Override
		public void stop() {
			mob.landTarget = null;
			bush = null;
		}
	}

	/** Circle the target at altitude, then dive and contact-damage through it. */
	static class SwoopAttackGoal extends Goal {
		private final TetraEntity mob;
		private int phaseTimer;
		private boolean swooping;
		private double circleAngle;

		SwoopAttackGoal(final TetraEntity mob) {
			this.mob = mob;
			this.setFlags(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
		}

		@Override
		public boolean canUse() {
			final LivingEntity t = mob.getTarget();
			// Only a live target and no sit order are needed. Without a canContinueToUse override,
			// the same test keeps the goal running.
			return t != null && t.isAlive() && !mob.isOrderedToSit();
		}

		@Override
		public void start() {
			// Any perch is given up and the bird goes airborne before circling.
			mob.unperch();
			mob.takeOff();
			this.swooping = false;
			// The first circling phase lasts 30 to 59 ticks.
			this.phaseTimer = 30 + mob.getRandom().nextInt(30);
			this.circleAngle = mob.getRandom().nextDouble() * Math.PI * 2;
		}

		@Override
		public void tick() {
			final LivingEntity t = mob.getTarget();
			if (t == null)
				return;
			if (!mob.isFlying())
				mob.takeOff();
			mob.getLookControl().setLookAt(t);
			if (!swooping) {
				circleAngle += 0.07;
				// Circles at radius 8, 7 blocks above the target, at speed 1.35.
				final Vec3 c = t.position().add(Math.cos(circleAngle) * 8.0, 7.0, Math.sin(circleAngle) * 8.0);
				mob.getMoveControl().setWantedPosition(c.x, c.y, c.z, 1.35);
				if (--phaseTimer <= 0) {
					swooping = true;
					mob.setDiving(true);
					// The swoop phase gives up after 60 ticks.
					phaseTimer = 60;
					mob.playSound(SoundEvents.PHANTOM_SWOOP, 1.0f, 1.5f);
				}
			} else {
				// Aims at mid-height on the target, at speed 2.2.
				mob.getMoveControl().setWantedPosition(t.getX(), t.getY() + t.getBbHeight() * 0.5, t.getZ(), 2.2);
				// damage is dealt on the server only
				if (mob.getBoundingBox().inflate(0.5).intersects(t.getBoundingBox())
						&& mob.level() instanceof final ServerLevel server) {
					mob.doHurtTarget(server, t);
					pullUp();
				} else if (--phaseTimer <= 0) {
					pullUp(); // missed the pass: climb out and re-engage
				}
			}
		}

		private void pullUp() {
			swooping = false;
			mob.setDiving(false);
			// The next circling phase lasts 40 to 79 ticks, and a 0.6 upward push starts the
			// climb.
			phaseTimer = 40 + mob.getRandom().nextInt(40);
			mob.setDeltaMovement(mob.getDeltaMovement().add(0.0, 0.6, 0.0));
		}

		@Override
		public void stop() {
			// Clearing the dive restores terrain following and normal pitch limits if the goal
			// ends mid-swoop.
			mob.setDiving(false);
		}
	}

	/** Carry an egg to the home nest, a nearby nest or a new cliff-top site and lay it there (up to 3 eggs). */
	static class LayEggGoal extends Goal {
		private final TetraEntity mob;
		private @Nullable BlockPos nest;
		private int timeout;

		LayEggGoal(final TetraEntity mob) {
			this.mob = mob;
			this.setFlags(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
		}

		@Override
		public boolean canUse() {
			if (!mob.hasEgg || mob.getTarget() != null)
				return false;
			// The nest search runs on every canUse check while an egg is carried.
			this.nest = findNest();
			return nest != null;
		}

		private @Nullable BlockPos findNest() {
			// Prefer the mother's own nest: updating it grows one site instead of
			// seeding a new one in every direction she wanders.
			if (mob.homeNest != null && mob.isUsableNest(mob.homeNest))
				return mob.homeNest;
			final BlockPos origin = mob.blockPosition();
			// Searches outward from the bird, up to 20 blocks sideways and 10 up or down. The
			// mutable cursor is copied with immutable before it is returned.
			for (final BlockPos p : BlockPos.withinManhattan(origin, 20, 10, 20))
				if (mob.isUsableNest(p))
					return p.immutable();
			// None in range: pick a new site on a cliff top nearby.
			final Level level = mob.level();
			final RandomSource r = mob.getRandom();
			for (int i = 0; i < 60; i++) {
				// Tries 60 columns within ±16 blocks sideways, each starting 12 blocks above the
				// bird and going down up to 30 blocks.
				final BlockPos col = origin.offset(r.nextInt(33) - 16, 12, r.nextInt(33) - 16);
				for (int dy = 0; dy < 30; dy++) {
					final BlockPos p = col.below(dy);
					final BlockState below = level.getBlockState(p.below());
					if (!level.getBlockState(p).isAir() || !level.getBlockState(p.above()).isAir())
						continue;
					// The floor must have a sturdy top and must not already be a nest. While the
					// blocks below are air, the descent goes on.
					if (!below.isFaceSturdy(level, p.below(), Direction.UP)
							|| below.is(ModBlocks.TETRA_NEST.get()))
						continue;
					if (isCliffTop(level, p))
						return p.immutable();
					// The first suitable floor that is not a cliff top ends this column.
					break;
				}
			}
			return null;
		}

		/** True when some horizontal neighbour opens onto a drop of 6+ air blocks. */
		static boolean isCliffTop(final Level level, final BlockPos p) {
			for (final Direction d : Direction.Plane.HORIZONTAL) {
				final BlockPos side = p.relative(d);
				int drop = 0;
				// Example: if the neighbouring column is air from p's level down 6 blocks, drop
				// reaches 6 and p counts as a cliff top.
				while (drop < 6 && level.getBlockState(side.below(drop)).isAir())
					drop++;
				if (drop >= 6)
					return true;
			}
			return false;
		}

		@Override
		public void start() {
			// Gives up after 700 ticks.
			timeout = 700;
			mob.takeOff(); // nests are reached from the sky
		}

		@Override
		public boolean canContinueToUse() {
			return mob.hasEgg && nest != null && timeout > 0;
		}

		@Override
		public void tick() {
			if (nest == null)
				return;
			timeout--;
			// Aims 0.6 above the bottom centre of the nest block.
			final Vec3 c = Vec3.atBottomCenterOf(nest).add(0.0, 0.6, 0.0);
			final double d2 = mob.position().distanceToSqr(c);
			// Land on the nest when flying; walk over when already on the ground.
			if (mob.isFlying()) {
				// Within 10 blocks the nest becomes a landing target, which brings the move
				// control's landing behaviour into play.
				if (d2 < 10.0 * 10.0)
					mob.landTarget = c;
				mob.getMoveControl().setWantedPosition(c.x, c.y, c.z, 1.1);
			} else {
				mob.getMoveControl().setWantedPosition(c.x, c.y, c.z, 1.0);
			}
			// Within 1.5 blocks the egg is laid.
			if (d2 < 1.5 * 1.5) {
				final Level level = mob.level();
				BlockState st = level.getBlockState(nest);
				if (!st.is(ModBlocks.TETRA_NEST.get())) {
					// no nest yet: build one if the spot is still air, otherwise give up this site
					if (!st.isAir()) {
						// A blocked site clears nest, which ends the goal; the next canUse check
						// searches again.
						nest = null;
						return;
					}
					st = ModBlocks.TETRA_NEST.get().defaultBlockState();
					mob.playSound(SoundEvents.GRASS_PLACE, 1.0f, 1.0f);
				}
				final int eggs = st.getValue(TetraNestBlock.EGGS);
				// Holds at most 3 eggs. At 3 the block is left as it is, but the carried egg is
				// still cleared below. UPDATE_ALL updates both neighbours and clients.
				if (eggs < 3) {
					// a new egg clears the tended flag
					level.setBlock(nest, st.setValue(TetraNestBlock.EGGS, eggs + 1).setValue(TetraNestBlock.TENDED, false), Block.UPDATE_ALL);
					mob.playSound(SoundEvents.TURTLE_LAY_EGG, 0.8f, 1.3f);
				}
				// Later nest searches and flock waypoints centre on this site.
				mob.homeNest = nest; // this is her site now
				mob.hasEgg = false;
				// A flying bird lands right away, with a value from 300 to 599.
				if (mob.isFlying()) // settle down after laying
					mob.land(300 + mob.getRandom().nextInt(300));
			}
		}

		@Override
		public void stop() {
			// Leaves no stale landing target after the egg is laid, a timeout, or a blocked site.
			mob.landTarget = null;
		}
	}
}
