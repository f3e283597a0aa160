/*
 * Runs a tameable flying mob that switches between ground, flight and wall-perch modes, hunts
 * loose fish, carries berries in its main hand and lays eggs after breeding. setFlyingState is the
 * single switch between ground and flight: it swaps the active navigator, resets the flight timers
 * and sets gravity. aiStep and customServerAiStep enforce each mode every tick: aiStep pins a
 * perched body to its anchor, and customServerAiStep counts down cooldowns, ages the held berry
 * and lands long flights. The synced flags let the client compute roll, pitch, flap and tail
 * motion in tick, and the renderer reads these through partial-tick getters.
 */
package com.lansaza.alterna.entity;

import com.lansaza.alterna.block.ModBlocks;
import com.lansaza.alterna.block.TetraNestBlock;
import com.lansaza.alterna.item.ModItems;
import com.lansaza.alterna.sound.ModSounds;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ItemParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.ItemTags;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.LookControl;
import net.minecraft.world.entity.ai.goal.BreedGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.SitWhenOrderedToGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.OwnerHurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.OwnerHurtTargetGoal;
import net.minecraft.world.entity.ai.navigation.FlyingPathNavigation;
import net.minecraft.world.entity.ai.navigation.GroundPathNavigation;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.animal.FlyingAnimal;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.SweetBerryBushBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.pathfinder.PathType;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * The Tetra: a tameable flying creature that hunts fish, forages berries,
 * perches on walls and lays eggs in nests.
 *
 * <p>It moves in one of three modes:
 * <ul>
 *   <li><b>Ground</b> — ground navigation, hopping up when walking into a
 *       ledge.</li>
 *   <li><b>Flying</b> — {@link #isFlying()} turns on {@link #setNoGravity}
 *       and swaps the navigation to a flying path.</li>
 *   <li><b>Perched</b> — clinging to a wall. Set by {@link #perch}; perched
 *       tetras are held in place facing the wall and take off again when
 *       hurt.</li>
 * </ul>
 *
 * Flight animation state (roll, pitch, flap phase) is computed client-side
 * and never synced.
 */
public class TetraEntity extends TamableAnimal implements FlyingAnimal {
    /**
     * The perch flag and wall yaw are synced so the client knows the pose. The server-only
     * perchAnchor is what actually pins the position.
     */
    private static final EntityDataAccessor<Boolean> DATA_PERCHED =
            SynchedEntityData.defineId(TetraEntity.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Float> DATA_PERCH_YAW =
            SynchedEntityData.defineId(TetraEntity.class, EntityDataSerializers.FLOAT);

    /**
     * Diving and flying are synced because tickFlightAnimation runs only on the client and
     * branches on both.
     */
    private static final EntityDataAccessor<Boolean> DATA_DIVING =
            SynchedEntityData.defineId(TetraEntity.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Boolean> DATA_FLYING =
            SynchedEntityData.defineId(TetraEntity.class, EntityDataSerializers.BOOLEAN);

    // What the entity is currently carrying in its beak — mirrors the main-hand
    // item stack (0 = nothing, otherwise a berry index).
    public static final int BERRY_NONE = 0;
    /**
     * getHeldBerry maps the main-hand item to these values and holdBerry maps them back. Any value
     * other than these two clears the beak.
     */
    public static final int BERRY_SWEET = 1;
    public static final int BERRY_WHITE_CURRANT = 2;

    // Fraction of velocity kept each tick while flying. Higher (closer to 1.0)
    // = the tetra coasts further between wing beats.
    static final double AIR_DRAG = 0.86;

    // Home nest position.
    @Nullable BlockPos homeNest;
    /**
     * Set by spawnChildFromBreeding, blocks canMate while true, and is saved as has_egg.
     */
    boolean hasEgg;
    /**
     * Counted down in customServerAiStep and saved. snapUpDroppedFish waits for zero, and every
     * eatFish restarts it at 1600–3199 ticks.
     */
    int fishCooldown;
    /**
     * Counted down each server tick. The constructor starts it at 200–799 ticks and unperch
     * restarts it at 600–1499.
     */
    int perchCooldown;
    /**
     * alertTetras sets it to 600–799 ticks. When it counts down to zero, a Player target is
     * dropped.
     */
    int angerTicks;
    // Where a perched tetra clings. Re-applied every tick while perched.
    @Nullable Vec3 perchAnchor;
    // How long the current flight has run.
    int timeFlying;
    /**
     * Counts down only while the tetra is neither flying nor perched. land sets it, and it is
     * saved as rest_time.
     */
    int restTime;
    // Where the current flight is headed to land.
    @Nullable Vec3 landTarget;
    // Set when a flight's target is unreachable.
    boolean flightStuck;

    // Ticks until the next berry forage attempt is allowed.
    int forageCooldown;
    // How long the currently-held berry has been carried (server-side only) —
    // drives drop-or-eat behaviour.
    private int heldBerryTicks;
    // Server-side floor-hop cooldown.
    int hopCooldown;
    // Server-side: the tetra this flock flight follows.
    @Nullable TetraEntity flockLeader;

    // Ground pathfinding is the stock entity navigation; flight swaps in a
    // FlyingPathNavigation so 3D targets path properly. {@link #createNavigation}
    // supplies the ground one and the constructor adds the flying one by hand.
    private final PathNavigation groundNavigation;
    private final PathNavigation flightNavigation;


    // Flight animation state — client-only, never synced.
    private float roll;
    /**
     * Each field ending in 0 holds the previous tick's value so the getters can interpolate by
     * partial tick.
     */
    private float roll0;
    private float pitch;
    private float pitch0;
    /**
     * Starts at 1, the fully spread wing, which is also the value grounded tetras reset to.
     */
    private float flap = 1f;
    private float flap0 = 1f;
    private float flapPhase;   // wing phase (radians, periodically wrapped)
    private float flapPhase0;

    // Tail secondary motion and ground posture — client-only.
    private float tailSwing;
    private float tailSwing0;
    private float tailSwingVel;
    private float tailLift;
    private float tailLift0;
    private float groundPitch;
    private float groundPitch0;


    public TetraEntity(EntityType<? extends TetraEntity> entityType, Level level) {
        super(entityType, level);
        // TetraMoveControl replaces the stock controller, and its hasWanted is what tickGroundHop
        // consults.
        this.moveControl = new TetraGoals.TetraMoveControl(this);
        this.lookControl = new TetraLookControl(this);

        // Mob's constructor has already called createNavigation, so this.navigation is the ground
        // navigator when captured here. Both navigators live as long as the entity; setFlyingState
        // only changes which one is active.
        this.groundNavigation = this.navigation;
        FlyingPathNavigation flight = new FlyingPathNavigation(this, level);
        flight.setCanOpenDoors(false);
        flight.setCanFloat(true);
        this.flightNavigation = flight;

        // Conservative pathfinding penalties.
        this.setPathfindingMalus(PathType.FIRE_IN_NEIGHBOR, -1);
        this.setPathfindingMalus(PathType.FIRE, -1);
        this.setPathfindingMalus(PathType.WATER, -1);
        this.setPathfindingMalus(PathType.WATER_BORDER, 16.0F);

        // Stagger the initial fish timer so a freshly-loaded cluster of tetras
        // doesn't all fish on the same tick.
        this.fishCooldown = this.random.nextInt(1200);
        // The perch and rest timers also start randomised, at 200–799 and 100–299 ticks.
        this.perchCooldown = 200 + this.random.nextInt(600);
        this.restTime = 100 + this.random.nextInt(200);
    }

    /**
     * FOLLOW_RANGE of 48 matches the 48-block distance at which customServerAiStep drops a target.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Animal.createAnimalAttributes()
                .add(Attributes.MAX_HEALTH, 20.0D)
                .add(Attributes.FLYING_SPEED, 0.065D)
                .add(Attributes.MOVEMENT_SPEED, 0.2D)
                .add(Attributes.STEP_HEIGHT, 1.0D)
                .add(Attributes.ATTACK_DAMAGE, 4.0D)
                .add(Attributes.FOLLOW_RANGE, 48.0D);
    }

    /**
     * Decides whether a tetra may spawn at a location: an air block directly
     * above lichen turf.
     */
    public static boolean checkTetraSpawnRules(
            EntityType<TetraEntity> type, LevelAccessor level, EntitySpawnReason reason, BlockPos pos,
            RandomSource random) {
        // Only the block and the one below are checked. Type, reason and random are ignored, so
        // neither light level nor spawn cause matters here.
        return level.getBlockState(pos).isAir()
                && level.getBlockState(pos.below()).is(ModBlocks.LICHEN_TURF.get());
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        // Every accessor above needs a default here. These describe a grounded, unperched,
        // non-diving tetra with perch yaw 0.
        builder.define(DATA_PERCHED, false);
        builder.define(DATA_PERCH_YAW, 0f);
        builder.define(DATA_DIVING, false);
        builder.define(DATA_FLYING, false);
    }

    @Override
    protected PathNavigation createNavigation(Level level) {
        // Called from the Mob constructor, before this class's fields are assigned, so it builds a
        // fresh navigator without touching them.
        GroundPathNavigation nav = new GroundPathNavigation(this, level);
        nav.setCanOpenDoors(false);
        nav.setCanFloat(true);
        return nav;
    }

    @Override
    protected void registerGoals() {
        // Lower numbers win. A running goal is displaced only by one with a strictly smaller
        // priority that shares its control flags, so same-priority goals such as fishing and
        // foraging do not interrupt each other.
        this.goalSelector.addGoal(0, new TetraGoals.EscapeWaterGoal(this));
        this.goalSelector.addGoal(1, new SitWhenOrderedToGoal(this));
        this.goalSelector.addGoal(2, new TetraGoals.SwoopAttackGoal(this));

        this.goalSelector.addGoal(3, new TetraGoals.LayEggGoal(this));
        this.goalSelector.addGoal(4, new BreedGoal(this, 1.0D));
        this.goalSelector.addGoal(5, new TetraGoals.FollowOwnerFlightGoal(this));

        this.goalSelector.addGoal(6, new TetraGoals.HuntFishGoal(this));
        this.goalSelector.addGoal(6, new TetraGoals.ForageBerryGoal(this));
        this.goalSelector.addGoal(7, new TetraGoals.PerchOnCliffGoal(this));
        this.goalSelector.addGoal(7, new TetraGoals.LandGoal(this));

        this.goalSelector.addGoal(8, new TetraGoals.FlockFlightGoal(this));
        this.goalSelector.addGoal(8, new TetraGoals.TakeOffGoal(this));
        this.goalSelector.addGoal(9, new TetraGoals.GroundStrollGoal(this));

        this.goalSelector.addGoal(10, new LookAtPlayerGoal(this, Player.class, 10.0F));
        this.goalSelector.addGoal(11, new RandomLookAroundGoal(this));

        // Targeting prefers defending the owner, then joining the owner's fights, then
        // retaliating.
        this.targetSelector.addGoal(1, new OwnerHurtByTargetGoal(this));
        this.targetSelector.addGoal(2, new OwnerHurtTargetGoal(this));
        this.targetSelector.addGoal(3, new HurtByTargetGoal(this));
    }

    public boolean isPerched() {
        return this.entityData.get(DATA_PERCHED);
    }

    public float getPerchYaw() {
        return this.entityData.get(DATA_PERCH_YAW);
    }

    public boolean isDiving() {
        return this.entityData.get(DATA_DIVING);
    }

    void setDiving(boolean diving) {
        this.entityData.set(DATA_DIVING, diving);
    }

    @Override
    public boolean isFlying() {
        return this.entityData.get(DATA_FLYING);
    }

    private void setFlyingState(boolean flying) {
        // The early return stops repeated calls from clearing the path, timeFlying and landTarget
        // when the mode is unchanged.
        if (flying == this.isFlying()) return;
        this.entityData.set(DATA_FLYING, flying);

        // Swap navigation so pathing matches the current medium.
        PathNavigation old = this.navigation;
        // The outgoing navigator is stopped so it doesn't keep a stale path that would resume when
        // it is swapped back in.
        old.stop();
        this.navigation = flying ? this.flightNavigation : this.groundNavigation;
        this.timeFlying = 0;
        this.landTarget = null;
        // Gives the immediate gravity for the new mode. aiStep also rewrites noGravity every tick
        // from the flying and perched state.
        this.setNoGravity(flying);
    }

    boolean canTakeOff() {
        // Sitting, riding or leashed tetras stay down. A perched one must go through unperch,
        // which launches it by itself.
        return !this.isPerched() && !this.isOrderedToSit() && !this.isPassenger() && !this.isLeashed();
    }

    void takeOff() {
        if (this.isFlying() || !canTakeOff()) return;
        this.setFlyingState(true);
        // Small upward impulse along facing.
        Vec3 fwd = Vec3.directionFromRotation(0, this.getYRot());
        // Adds to, rather than replaces, the current motion. Facing yaw 0 gives a direction of (0,
        // 0, 1), so the added impulse is (0, 0.42, 0.15).
        this.setDeltaMovement(this.getDeltaMovement().add(fwd.x * 0.15, 0.42, fwd.z * 0.15));
        this.playSound(ModSounds.TETRA_FLAP.get(), 0.7f, 1.4f + this.random.nextFloat() * 0.2f);
    }

    void land(int rest) {
        this.setFlyingState(false);
        this.setDiving(false);
        this.restTime = rest;
        // Damp horizontal momentum and drop any upward velocity.
        Vec3 v = this.getDeltaMovement();
        // Worked example: motion (0.4, 0.2, -0.1) becomes (0.12, 0, -0.03). Any downward speed is
        // kept unchanged.
        this.setDeltaMovement(v.x * 0.3, Math.min(0.0, v.y), v.z * 0.3);
    }

    /** Records this tetra's home nest. */
    public void setHomeNest(@Nullable BlockPos pos) {
        this.homeNest = pos;
    }

    // --- Perch ----------------------------------------------------------------

    /**
     * Perches at {@code at}, facing {@code towardWall}.
     */
    void perch(BlockPos at, Direction towardWall) {
        // For a flying tetra, setFlyingState(false) turns gravity back on, so noGravity must be
        // set again after it; swapping these two calls would leave gravity on.
        this.setFlyingState(false);
        this.setNoGravity(true);
        // Sit just off the wall so the body doesn't z-fight the block.
        Vec3 anchor = Vec3.atCenterOf(at).add(-towardWall.getStepX() * 0.06, -0.30, -towardWall.getStepZ() * 0.06);
        this.perchAnchor = anchor;
        this.setPos(anchor);
        this.setDeltaMovement(Vec3.ZERO);
        this.getNavigation().stop();

        // Face the wall.
        float yaw = towardWall.toYRot();
        this.entityData.set(DATA_PERCH_YAW, yaw);
        this.setYRot(yaw);
        this.setYBodyRot(yaw);

        // The flag is raised last, after position, velocity and facing are in place, so aiStep's
        // pinning starts from the finished pose.
        this.entityData.set(DATA_PERCHED, true);
    }

    void unperch() {
        // Does nothing unless perched, so hurtServer and alertTetras can call it unconditionally.
        if (!this.isPerched()) return;
        this.entityData.set(DATA_PERCHED, false);
        this.perchAnchor = null;
        // Wait a while before perching again.
        this.perchCooldown = 600 + this.random.nextInt(900);
        // Turn the head around so the tetra launches facing away from the wall.
        float yaw = this.getPerchYaw() + 180f;
        this.setYRot(yaw);
        this.setYBodyRot(yaw);
        // Also resets timeFlying and turns gravity off. The velocity set next replaces any motion:
        // 0.5 outward and 0.30 up.
        this.setFlyingState(true);
        Vec3 out = Vec3.directionFromRotation(0, yaw).scale(0.5);
        this.setDeltaMovement(out.x, 0.30, out.z);
        this.playSound(ModSounds.TETRA_FLAP.get(), 0.6f, 1.5f);
    }

    // --- Client-side rendering tick -------------------------------------------

    @Override
    public void tick() {
        // super.tick runs first so the animation reads this tick's moved position and rotation.
        super.tick();
        if (this.level().isClientSide()) {
            this.tickFlightAnimation();
        }
    }

    @Override
    public void aiStep() {
        // Pinning comes after super.aiStep has run travel, so any motion made this tick is undone
        // by snapping back to the anchor.
        super.aiStep();
        // Hold position and facing while perched.
        if (this.isPerched()) {
            this.setDeltaMovement(Vec3.ZERO);
            if (this.perchAnchor != null) this.setPos(this.perchAnchor);
            float yaw = this.getPerchYaw();
            this.setYBodyRot(yaw);
            this.setYRot(yaw);
            this.setNoGravity(true);
        } else {
            // A flying tetra in water gets gravity back, matching travel, which also hands water
            // movement to the default physics.
            this.setNoGravity(this.isFlying() && !this.isInWater());
        }
        // Drop-pickup: every half-second or so, if a fish item is lying loose
        // within range, eat it.
        if (!this.level().isClientSide() && this.tickCount % 10 == 0) {
            this.snapUpDroppedFish();
        }
        if (!this.level().isClientSide()) {
            this.tickGroundHop();
        }
        // Occasional wing flap sound while flapping in flight.
        if (this.level().isClientSide() && this.isFlying() && this.flap > 0.6f
                && this.tickCount % 12 == 0 && this.random.nextInt(3) == 0) {
            this.level().playLocalSound(this.getX(), this.getY(), this.getZ(),
                    ModSounds.TETRA_FLAP.get(), this.getSoundSource(),
                    0.3f, 1.5f + this.random.nextFloat() * 0.3f, false);
        }
    }

    /** Hops up when walking into a ledge while moving somewhere. */
    private void tickGroundHop() {
        // Returning while counting down means the next hop can come 16 ticks after the last one at
        // the soonest.
        if (this.hopCooldown > 0) { this.hopCooldown--; return; }
        if (this.isFlying() || this.isPerched()) return;
        if (!this.onGround() || !this.horizontalCollision) return;
        if (this.isOrderedToSit()) return;
        // Only a tetra that is trying to go somewhere hops. With no path left and no wanted move,
        // bumping a wall is ignored.
        if (this.getNavigation().isDone() && !this.getMoveControl().hasWanted()) return;
        Vec3 fwd = Vec3.directionFromRotation(0, this.getYRot());
        // Replaces the motion instead of adding to it, so repeated bumps can't stack into higher
        // jumps.
        this.setDeltaMovement(fwd.x * 0.18, 0.62, fwd.z * 0.18);
        this.hopCooldown = 15;
        this.playSound(ModSounds.TETRA_FLAP.get(), 0.4f, 1.6f);
    }

    @Override
    protected void customServerAiStep(ServerLevel level) {
        super.customServerAiStep(level);
        // Each of these cooldowns stops at zero.
        if (this.fishCooldown > 0) this.fishCooldown--;
        if (this.perchCooldown > 0) this.perchCooldown--;
        if (this.forageCooldown > 0) this.forageCooldown--;
        // The berry is aged before the flight timers run, so it sees the flying state the tetra
        // had at the start of this step.
        this.tickHeldBerry(level);

        // Internal timers so the goals don't need to count ticks themselves.
        if (this.isFlying()) {
            this.timeFlying++;
            // Land once a flying tetra touches ground with a landing target,
            // or now and then after a long flight.
            if (this.timeFlying > 10 && this.onGround()
                    && (this.landTarget != null || this.timeFlying > 20 * 60 && this.random.nextInt(40) == 0)) {
                this.land(300 + this.random.nextInt(500));
            }
        } else if (!this.isPerched()) {
            if (this.restTime > 0) this.restTime--;
        }

        // Calm down at a player once the anger timer runs out.
        if (this.angerTicks > 0) {
            // The pre-decrement clears a Player target exactly on the tick the counter reaches
            // zero. Non-player targets are left alone.
            if (--this.angerTicks == 0 && this.getTarget() instanceof Player) {
                this.setTarget(null);
            }
        }
        LivingEntity t = this.getTarget();
        // Compares squared distance against 2304 (48 × 48), so dead targets and those beyond 48
        // blocks are dropped every tick.
        if (t != null && (!t.isAlive() || this.distanceToSqr(t) > 48 * 48)) {
            this.setTarget(null);
        }
    }

    @Override
    public void travel(Vec3 input) {
        // Custom flight physics skip gravity and ground friction: the input accelerates the tetra
        // along its facing, then drag is applied.
        if (this.isFlying() && !this.isInWater() && !this.isInLava()) {
            this.moveRelative(this.getSpeed(), input);
            this.move(MoverType.SELF, this.getDeltaMovement());
            // With drag 0.86, a coasting speed falls to about 22% in 10 ticks. Under a steady
            // acceleration a per tick, speed settles near 0.86a / 0.14, about 6.1a.
            this.setDeltaMovement(this.getDeltaMovement().scale(AIR_DRAG));
            // Passing false leaves vertical motion out of the limb-animation speed.
            this.calculateEntityAnimation(false);
        } else {
            super.travel(input);
        }
    }

    // --- Client-side flight animation -----------------------------------------

    private void tickFlightAnimation() {
        this.roll0 = this.roll;
        this.pitch0 = this.pitch;
        this.flap0 = this.flap;
        // Wrap the phase so it doesn't grow unbounded — sin() only needs it mod
        // 2π, and large values lose float precision.
        if (this.flapPhase > 1000f) {
            float wrap = 2f * Mth.PI * 150f;
            this.flapPhase -= wrap;
            this.flapPhase0 -= wrap;
        }
        this.flapPhase0 = this.flapPhase;
        // Wing speed follows the spread: flap 1 advances 0.5 rad per tick, and a full fold at 0.08
        // advances about 0.32.
        this.flapPhase += 0.30f + 0.20f * this.flap;
        this.tickSecondaryMotion();

        // On the ground, roll and pitch lose 40% per tick toward level and the wings snap open,
        // while the phase keeps running.
        if (!this.isFlying()) {
            this.roll *= 0.6f;
            this.pitch *= 0.6f;
            this.flap = 1f;
            return;
        }

        // Bank target scales with how fast we're turning.
        float dYaw = Mth.wrapDegrees(this.getYRot() - this.yRotO);
        // Bank is 5 degrees per degree of yaw change per tick, capped at 60, and roll moves at
        // most 7 degrees per tick. Turning 4 degrees per tick targets 20, reached as 7, 14, 20.
        float targetRoll = Mth.clamp(dYaw * 5f, -60f, 60f);
        this.roll += Mth.clamp(targetRoll - this.roll, -7f, 7f);

        double dx = this.getX() - this.xo;
        double dy = this.getY() - this.yo;
        double dz = this.getZ() - this.zo;
        double horiz = Math.sqrt(dx * dx + dz * dz);
        // Positive pitch is nose-down: dy -0.1 over a horizontal 0.3 gives atan2 ≈ -18.4 degrees,
        // negated to 18.4. Below 0.02 of total motion the target is level, so hover jitter doesn't
        // swing the nose.
        float targetPitch = (horiz + Math.abs(dy)) < 0.02 ? 0f : (float) (-Mth.atan2(dy, horiz) * Mth.RAD_TO_DEG);
        targetPitch = Mth.clamp(targetPitch, -50f, 70f);
        // Smooth toward the target so the nose sweeps through turns instead of
        // snapping — 25%/tick at 20 Hz reads about right.
        this.pitch += (targetPitch - this.pitch) * 0.25f;

        // Glide keyframe for straight-and-level flight = 0.85. Climb pulls to
        // 1.0 (fully extended); a dive collapses to 0.08 for max fold.
        float targetFlap;
        // Wings fold when diving or sinking faster than 0.25 per tick. They open fully when
        // climbing or moving slower than 0.2 horizontally.
        if (this.isDiving() || dy < -0.25) {
            targetFlap = 0.08f;
        } else if (dy > 0.03 || horiz < 0.2) {
            targetFlap = 1.0f;
        } else {
            // Glide keyframe: periodic wing-beats so the cruise doesn't read
            // as a static frozen pose. Phase-offset by entity id so a flock
            // doesn't pulse in lockstep.
            float beat = Mth.sin((this.tickCount + this.getId() * 37) * 0.045f);
            targetFlap = beat > 0.25f ? 0.22f : 0.85f;
        }
        // Ease toward the target flap.
        this.flap += (targetFlap - this.flap) * 0.12f;
    }

    // --- Secondary motion (client-side, read by the renderer via getters) -----

    private void tickSecondaryMotion() {
        this.tailSwing0 = this.tailSwing;
        this.tailLift0 = this.tailLift;
        this.groundPitch0 = this.groundPitch;

        // Tail drifts opposite to the body's turn, whipping with an overshoot.
        float dYaw = Mth.wrapDegrees(this.yBodyRot - this.yBodyRotO) * Mth.DEG_TO_RAD;
        float target = Mth.clamp(-dYaw * 3f, -0.7f, 0.7f);
        // Damped spring: velocity gains 25% of the gap and keeps 70% of itself. The tail therefore
        // overshoots the target and swings back instead of easing straight in.
        this.tailSwingVel += (target - this.tailSwing) * 0.25f;
        this.tailSwingVel *= 0.7f;
        this.tailSwing += this.tailSwingVel;

        // Tail bobs opposite to vertical motion.
        double vy = this.getY() - this.yo;
        // Rising 0.1 per tick gives -0.25, approached at 20% per tick.
        float lift = (float) Mth.clamp(-vy * 2.5, -0.5, 0.5);
        this.tailLift += (lift - this.tailLift) * 0.2f;

        // While grounded, pitch the body to the slope between the ground in
        // front and behind; otherwise blend back to 0.
        float gp = 0f;
        if (!this.isFlying() && !this.isPerched() && this.onGround()) {
            Vec3 fwd = Vec3.directionFromRotation(0, this.yBodyRot);
            double sx = fwd.x * 0.45, sz = fwd.z * 0.45;
            // The two heights come from CragbackLegs.groundY at points 0.45 ahead and behind along
            // the body, starting 0.6 above the feet. That makes the points 0.9 apart.
            double fy = CragbackLegs.groundY(this.level(), this.getX() + sx, this.getY() + 0.6, this.getZ() + sz, this.getY());
            double by = CragbackLegs.groundY(this.level(), this.getX() - sx, this.getY() + 0.6, this.getZ() - sz, this.getY());
            // A ground 0.5 higher in front gives atan2(0.5, 0.9) ≈ 0.51 rad. The clamp holds the
            // tilt within ±0.6 rad.
            gp = (float) Mth.clamp(Math.atan2(fy - by, 0.9), -0.6, 0.6);
        }
        this.groundPitch += (gp - this.groundPitch) * 0.3f;
    }

    /**
     * Renderer getters blend the previous and current tick by the partial tick pt.
     */
    public float getTailSwing(float pt) { return Mth.lerp(pt, this.tailSwing0, this.tailSwing); }
    public float getTailLift(float pt) { return Mth.lerp(pt, this.tailLift0, this.tailLift); }
    public float getGroundPitch(float pt) { return Mth.lerp(pt, this.groundPitch0, this.groundPitch); }

    // Getters for the renderer.
    public float getRoll(float partialTick) { return Mth.lerp(partialTick, this.roll0, this.roll); }
    public float getFlightPitch(float pt) { return Mth.lerp(pt, this.pitch0, this.pitch); }
    public float getFlapPhase(float pt) { return Mth.lerp(pt, this.flapPhase0, this.flapPhase); }
    public float getFlap(float pt) { return Mth.lerp(pt, this.flap0, this.flap); }

    // --- Fishing ---------------------------------------------------------------

    private void snapUpDroppedFish() {
        // Shares fishCooldown with hunting, so after one snapped fish the next waits 1600–3199
        // ticks.
        if (this.fishCooldown > 0) return;
        if (this.isTame() && this.isOrderedToSit()) return;

        // Searches the hitbox grown by 1.5 on every side. Only the first fish-tagged item found is
        // used, and one item is taken from its stack.
        List<ItemEntity> items = this.level().getEntitiesOfClass(ItemEntity.class, this.getBoundingBox().inflate(1.5),
                e -> e.getItem().is(ItemTags.FISHES));
        if (items.isEmpty()) return;
        ItemEntity item = items.get(0);
        item.getItem().shrink(1);
        // Discarding the emptied entity keeps a zero-count item from lingering in the world.
        if (item.getItem().isEmpty()) item.discard();

        this.eatFish();
    }

    void eatFish() {
        // 6 health is three hearts.
        this.heal(6.0F);
        // Fed-recently: pause hunting for a while.
        this.fishCooldown = 1600 + this.random.nextInt(1600);
        this.playSound(SoundEvents.GENERIC_EAT.value(), 0.8f, 1.3f);
        // Particles are sent only from the server, so client calls skip them.
        if (this.level() instanceof ServerLevel sl) {
            sl.sendParticles(ParticleTypes.HAPPY_VILLAGER, this.getX(), this.getY() + 0.5, this.getZ(),
                    3, 0.3, 0.3, 0.3, 0.0);
        }
        // A good meal nudges a baby along toward adulthood.
        if (this.isBaby()) {
            this.ageUp(120);
        }
    }

    // --- Foraged berries (held visibly in the beak) ---------------------------

    /** BERRY_* constant for the item currently in the beak. */
    public int getHeldBerry() {
        // Any other main-hand item reports BERRY_NONE, while isHoldingBerry still counts it
        // because it only checks for a non-empty hand.
        ItemStack held = this.getMainHandItem();
        if (held.is(Items.SWEET_BERRIES)) return BERRY_SWEET;
        if (held.is(ModItems.WHITE_CURRANT_BERRIES.get())) return BERRY_WHITE_CURRANT;
        return BERRY_NONE;
    }

    boolean isHoldingBerry() {
        return !this.getMainHandItem().isEmpty();
    }

    /** Puts the given berry in the beak (BERRY_NONE clears it). */
    void holdBerry(int berry) {
        ItemStack s = switch (berry) {
            case BERRY_SWEET -> new ItemStack(Items.SWEET_BERRIES);
            case BERRY_WHITE_CURRANT -> new ItemStack(ModItems.WHITE_CURRANT_BERRIES.get());
            default -> ItemStack.EMPTY;
        };
        this.setItemSlot(EquipmentSlot.MAINHAND, s);
        // Carried food is always dropped.
        this.setGuaranteedDrop(EquipmentSlot.MAINHAND);
        // Every call, including clearing, restarts the carry timer used by tickHeldBerry.
        this.heldBerryTicks = 0;
    }

    /** A copy of the berry currently in the beak (empty if none). */
    private ItemStack heldBerryStack() {
        // The copy survives holdBerry replacing the main-hand stack, so callers can drop it or
        // show its particles afterwards.
        return this.getMainHandItem().copy();
    }

    /** Drops the carried berry as a loose item just in front of the beak (server-side). */
    void dropBerry() {
        if (!this.isHoldingBerry()) return;
        ItemStack stack = this.heldBerryStack();
        // The beak is cleared before the item entity is spawned, so the berry never exists in both
        // places.
        this.holdBerry(BERRY_NONE);
        if (this.level() instanceof ServerLevel sl) {
            Vec3 beak = this.position()
                    .add(Vec3.directionFromRotation(0, this.getYRot()).scale(0.8))
                    .add(0, 0.4, 0);
            // Spawns 0.8 ahead and 0.4 up, drifting at half the tetra's velocity, and can't be
            // picked up for 20 ticks.
            ItemEntity item = new ItemEntity(sl, beak.x, beak.y, beak.z, stack);
            item.setDeltaMovement(this.getDeltaMovement().scale(0.5));
            item.setPickUpDelay(20);
            sl.addFreshEntity(item);
        }
    }

    /** Ages the carried berry; tetras eat or drop it over time (server-side). */
    private void tickHeldBerry(ServerLevel level) {
        if (!this.isHoldingBerry()) return;
        this.heldBerryTicks++;
        // Only an airborne tetra not pinned to a wall may drop its berry; a
        // grounded or perched one can only eat it.
        boolean settled = !this.isFlying() || this.isPerched();
        // In flight, once carried past 60 ticks, there is a 1-in-900 chance per tick, about 45
        // seconds on average. The return means a dropped berry can't also be eaten this tick.
        if (this.isFlying() && !this.isPerched() && this.heldBerryTicks > 60
                && this.random.nextInt(900) == 0) {
            this.dropBerry();
            return;
        }
        // When settled, once carried past 80 ticks, there is a 1-in-160 chance per tick, about 8
        // seconds on average. Eating heals 2 (one heart).
        if (settled && this.heldBerryTicks > 80 && this.random.nextInt(160) == 0) {
            ItemStack stack = this.heldBerryStack();
            this.holdBerry(BERRY_NONE);
            this.heal(2.0F);
            this.playSound(SoundEvents.GENERIC_EAT.value(), 0.6f, 1.4f);
            Vec3 beak = this.position()
                    .add(Vec3.directionFromRotation(0, this.getYRot()).scale(0.7))
                    .add(0, 0.45, 0);
            // Shows crumbs of the eaten item 0.7 ahead of the body.
            level.sendParticles(new ItemParticleOption(ParticleTypes.ITEM, stack.getItem()),
                    beak.x, beak.y, beak.z, 6, 0.1, 0.1, 0.1, 0.05);
            // Berries speed a baby's growth up.
            if (this.isBaby()) this.ageUp(40);
        }
    }

    // --- Berry bushes ---------------------------------------------------------

    @Override
    public void makeStuckInBlock(BlockState state, Vec3 speedMultiplier) {
        // Berry bushes don't slow a tetra down.
        if (state.getBlock() instanceof SweetBerryBushBlock) return;
        super.makeStuckInBlock(state, speedMultiplier);
    }

    // --- Aggression wiring ----------------------------------------------------

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float damage) {
        // Sweet berry bushes don't harm a tetra.
        if (source.is(DamageTypes.SWEET_BERRY_BUSH)) return false;

        // No suffocation damage while perched against a wall.
        if (this.isPerched() && source.is(DamageTypes.IN_WALL)) return false;

        // Both refusals above return before super.hurtServer, so those sources cause no reaction
        // at all.
        boolean hit = super.hurtServer(level, source, damage);
        if (hit) {
            // Startled — drop the carried berry (if any), leave the perch,
            // stand up and take to the air.
            this.dropBerry();
            // unperch already starts flight, which makes takeOff a no-op for a perched tetra. For
            // a grounded sitter, sitting must be cleared first because canTakeOff rejects it.
            this.unperch();
            this.setOrderedToSit(false);
            this.takeOff();
        }
        return hit;
    }

    public static void alertTetras(ServerLevel level, BlockPos nest, Player player) {
        if (player.isCreative() || player.isSpectator()) return;
        // The nest block's box grown by 32, 24 and 32 gives a 65 × 49 × 65 region.
        AABB area = new AABB(nest).inflate(32, 24, 32);
        List<TetraEntity> them = level.getEntitiesOfClass(TetraEntity.class, area,
                t -> !t.isTame() && !t.isBaby() && t.isAlive());
        for (TetraEntity tetra : them) {
            // unperch comes first because takeOff refuses while perched; flight starts either way.
            tetra.unperch();
            tetra.takeOff();
            tetra.setTarget(player);
            // 600–799 ticks (30–40 seconds), counted down in customServerAiStep.
            tetra.angerTicks = 600 + tetra.random.nextInt(200);
            tetra.playSound(SoundEvents.PHANTOM_SWOOP, 1.0f, 1.6f);
        }
    }

    // --- Interactions: taming and healing via fish, sit via empty-ish hand ----

    public boolean isFood(ItemStack stack) {
        // The fish tag drives taming, healing and the breeding checks that Animal performs through
        // isFood.
        return stack.is(ItemTags.FISHES);
    }

    @Override
    public InteractionResult mobInteract(Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);

        // Wild babies can be tamed with fish.
        if (!this.isTame() && this.isBaby() && this.isFood(stack)) {
            // The client returns SUCCESS with no side effects; consuming the fish and rolling the
            // taming chance happen on the server.
            if (!this.level().isClientSide()) {
                stack.consume(1, player);
                this.eatFish();
                // Only some feedings "take".
                if (this.random.nextInt(3) == 0) {
                    this.tame(player);
                    this.navigation.stop();
                    // Entity events 7 and 6 are TamableAnimal's taming success and failure signals
                    // to clients.
                    this.level().broadcastEntityEvent(this, (byte) 7);
                } else {
                    this.level().broadcastEntityEvent(this, (byte) 6);
                }
            }
            return InteractionResult.SUCCESS;
        }

        // Owner toggles sitting.
        if (this.isTame() && this.isOwnedBy(player) && !this.isFood(stack)) {
            if (!this.level().isClientSide()) {
                boolean sit = !this.isOrderedToSit();
                this.setOrderedToSit(sit);
                // A flying tetra gets the sit order but not the sitting pose.
                this.setInSittingPose(sit && !this.isFlying());
                this.navigation.stop();
                this.setTarget(null);
            }
            return InteractionResult.SUCCESS;
        }

        // Feeding a hurt tame tetra heals it.
        if (this.isTame() && this.isFood(stack) && this.getHealth() < this.getMaxHealth()) {
            if (!this.level().isClientSide()) {
                stack.consume(1, player);
                this.eatFish();
            }
            return InteractionResult.SUCCESS;
        }

        return super.mobInteract(player, hand);
    }

    @Override
    public void spawnChildFromBreeding(ServerLevel level, Animal partner) {
        // Passing null as the child leaves no baby in the world; breeding results in hasEgg
        // instead.
        this.finalizeSpawnChildFromBreeding(level, partner, null);
        // Breeding leaves this tetra carrying an egg instead of spawning a baby.
        this.hasEgg = true;
        // Love is cleared on both tetras so they stop seeking each other.
        this.resetLove();
        partner.resetLove();
        this.playSound(ModSounds.TETRA_AMBIENT.get(), 1.0f, 0.9f);
    }

    @Nullable
    @Override
    public AgeableMob getBreedOffspring(ServerLevel level, AgeableMob partner) {
        return ModEntities.TETRA.get().create(level, EntitySpawnReason.BREEDING);
    }

    @Override
    public boolean canMate(Animal otherAnimal) {
        // Mate only with another tetra; both must be in love and neither may
        // already carry an egg.
        if (otherAnimal == this) return false;
        if (!(otherAnimal instanceof TetraEntity partner)) return false;
        // An egg on either tetra blocks mating until hasEgg is cleared.
        return this.isInLove() && partner.isInLove()
                && !this.hasEgg && !partner.hasEgg;
    }

    /**
     * Returns true iff {@code pos} holds a tetra nest with room for another
     * egg (fewer than 3).
     */
    boolean isUsableNest(BlockPos pos) {
        BlockState state = this.level().getBlockState(pos);
        // Checking the block first short-circuits, so EGGS is read only from a block that has it.
        // Nests holding 0, 1 or 2 eggs qualify.
        return state.is(ModBlocks.TETRA_NEST.get())
                && state.getValue(TetraNestBlock.EGGS) < 3;
    }

    // --- Navigation & geometry ------------------------------------------------

    @Override
    protected boolean canFlyToOwner() {
        return true;
    }

    // Fall damage is disabled.
    @Override
    public boolean causeFallDamage(double fallDistance, float multiplier, DamageSource source) {
        return false;
    }

    @Override
    protected void checkFallDamage(double y, boolean onGround, BlockState state, BlockPos pos) {
        // Tetras drift gently; no fall checks.
    }

    @Override
    public boolean isPushable() {
        // Keeps other entities from shoving a perched tetra off its anchor.
        return !this.isPerched() && super.isPushable();
    }

    // --- Serialisation --------------------------------------------------------

    @Override
    protected void addAdditionalSaveData(ValueOutput out) {
        super.addAdditionalSaveData(out);
        out.putBoolean("has_egg", this.hasEgg);
        out.putInt("fish_cooldown", this.fishCooldown);
        out.putBoolean("flying", this.isFlying());
        out.putInt("rest_time", this.restTime);
        // storeNullable writes nothing for a null nest, and the read below then yields null.
        out.storeNullable("home_nest", BlockPos.CODEC, this.homeNest);
    }

    @Override
    protected void readAdditionalSaveData(ValueInput in) {
        super.readAdditionalSaveData(in);
        this.hasEgg = in.getBooleanOr("has_egg", false);
        this.fishCooldown = in.getIntOr("fish_cooldown", 0);
        // Restored through setFlyingState so the navigator and gravity match the saved mode, not
        // just the synced flag.
        this.setFlyingState(in.getBooleanOr("flying", false));
        this.restTime = in.getIntOr("rest_time", 0);
        this.homeNest = in.read("home_nest", BlockPos.CODEC).orElse(null);
    }

    // --- Sounds ---------------------------------------------------------------

    @Nullable
    @Override
    protected SoundEvent getAmbientSound() {
        return ModSounds.TETRA_AMBIENT.get();
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        return ModSounds.TETRA_HURT.get();
    }

    @Override
    protected SoundEvent getDeathSound() {
        return ModSounds.TETRA_DEATH.get();
    }

    @Override
    public float getVoicePitch() {
        // Higher pitch for babies, slight jitter for the grown-ups so a flock of
        // adults doesn't chirp in unison.
        float base = this.isBaby() ? 1.35f : 1.0f;
        // The difference of two uniform floats lies between -1 and 1 and clusters near 0. Adults
        // land in 0.92–1.08 and babies in 1.27–1.43.
        return base + (this.random.nextFloat() - this.random.nextFloat()) * 0.08f;
    }

    @Override
    protected float getSoundVolume() {
        return 0.75f;
    }

    @Override
    public int getAmbientSoundInterval() {
        return 160;
    }

    /** Keeps the head within 75° of the body's facing. */
    static class TetraLookControl extends LookControl {
        TetraLookControl(TetraEntity mob) {
            super(mob);
        }

        @Override
        protected void clampHeadRotationToBody() {
            // With the body at yaw 0, a head at 100 is pulled back to 75.
            this.mob.yHeadRot = Mth.rotateIfNecessary(this.mob.yHeadRot, this.mob.yBodyRot, 75f);
        }
    }
}
