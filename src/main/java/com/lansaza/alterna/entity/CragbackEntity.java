/*
 * Defines a large herbivore whose hitbox is extended by one head part placed ahead of the body
 * every tick; melee reach also checks that part. After the base update each tick, it moves
 * entities standing on its top face by its own movement and yaw change. The client moves the local
 * player and the server moves everything else. The server drives AI goals, thirst, plate shedding
 * and damage scaling, and sends eat and drink events. The client counts those events down into
 * animation envelopes and runs a leg solver, whose output extractLegs converts into model space
 * for the renderer. The plate timer and thirst persist in saved data.
 */
package com.lansaza.alterna.entity;

import com.lansaza.alterna.Alterna;
import com.lansaza.alterna.block.ModBlocks;
import com.lansaza.alterna.item.ModItems;
import com.lansaza.alterna.sound.ModSounds;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.tags.TagKey;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.BreedGoal;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.FollowParentGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.TemptGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.entity.PartEntity;

import org.jspecify.annotations.Nullable;

/** A huge herding herbivore with a multipart head hitbox that carries entities standing on its back. */
public class CragbackEntity extends Animal {

    /**
     * The same tag drives tempting and breeding, through TemptGoal and isFood.
     */
    public static final TagKey<Item> FOOD = TagKey.create(Registries.ITEM, Alterna.id("cragback_food"));

    /**
     * A synced flag, so clients see when a charge is running; only CragbackChargeGoal's start and
     * stop change it.
     */
    private static final EntityDataAccessor<Boolean> DATA_CHARGING = SynchedEntityData.defineId(CragbackEntity.class, EntityDataSerializers.BOOLEAN);
    /**
     * Babies use this fixed smaller box instead of the type's default size.
     */
    private static final EntityDimensions BABY_DIMENSIONS = EntityDimensions.scalable(1.1f, 1.2f).withEyeHeight(0.95f);

    // Entity events from the server; the renderer reads the matching ticks to play the animations.
    public static final byte EVENT_EAT = 10;
    /**
     * Received in handleEntityEvent, which starts the matching countdown; any other id goes to the
     * superclass.
     */
    public static final byte EVENT_DRINK = 11;

    /** Counted down on the client for the eat / drink animations. */
    public static final int EAT_TICKS = 40;
    /**
     * Eating lasts 40 ticks and drinking 60 ticks, that is, 2 and 3 seconds.
     */
    public static final int DRINK_TICKS = 60;
    /**
     * These counters are nonzero only on the client; besides the animation, they lower the head
     * hitbox.
     */
    private int eatAnimationTick;
    private int drinkAnimationTick;

    /**
     * The initial shed delay lies between 9000 and 17999 ticks.
     */
    private int plateTime = pickNextPlateTime();
    int thirst = random.nextInt(2400); // staggered across the herd

    private final CragbackHeadPart headPart;
    private final PartEntity<?>[] parts;
    /**
     * The body position and yaw from the previous carryRiders call; carryInit stays false until
     * the first call so the first delta is not taken as movement.
     */
    private double carryX, carryY, carryZ;
    private float carryYaw;
    private boolean carryInit;
    /**
     * Created lazily and only on the client, so on the server extractLegs always returns false.
     */
    private @Nullable CragbackLegs legs;

    public CragbackEntity(EntityType<? extends CragbackEntity> type, Level level) {
        super(type, level);
        this.moveControl = new CragbackMoveControl(this);
        // The head is a real multipart hitbox so melee reach can use it.
        this.headPart = new CragbackHeadPart(this, 1.3f, 1.4f);
        // The superclass constructor already calls setId while parts is still null, which is why
        // the setId override checks for null.
        this.parts = new PartEntity<?>[] {headPart};
        // Reserves parts.length + 1 consecutive ids from the global counter; for example, with the
        // counter at 100, the body gets 101, the head 102, and the counter ends at 102.
        this.setId(ENTITY_COUNTER.getAndAdd(parts.length + 1) + 1);
    }

    @Override
    public void setId(int id) {
        super.setId(id);
        if (parts != null) {
            // Keeps the part ids directly after the body's whenever the id is reassigned, for
            // example when a client applies the server's id.
            for (int i = 0; i < parts.length; i++) parts[i].setId(id + i + 1);
        }
    }

    @Override
    public boolean isMultipartEntity() {
        return true;
    }

    @Override
    public PartEntity<?>[] getParts() {
        return parts;
    }

    /** Holds the head hitbox in front of the body along its yaw. */
    private void tickHeadPart() {
        // A baby halves the head size and offsets; the part's size is rebuilt when its width no
        // longer matches 1.3 × s, such as after growing up.
        float s = isBaby() ? 0.5f : 1f;
        if (Math.abs(headPart.getBbWidth() - 1.3f * s) > 0.01f) headPart.refreshDimensions();
        float yaw = yBodyRot * Mth.DEG_TO_RAD;
        double fwd = 1.75 * s;
        // While eating or drinking the head is lowered, so the hitbox follows it down.
        double up = (eatAnimationTick > 0 || drinkAnimationTick > 0 ? 0.15 : 0.6) * s;
        // Records the old position before moving, so the part's interpolation spans this tick's
        // step.
        headPart.setOldPosAndRot();
        // At yaw 0, forward is +z: an adult's head sits at (x, y+0.6, z+1.75).
        headPart.setPos(getX() - Mth.sin(yaw) * fwd, getY() + up, getZ() + Mth.cos(yaw) * fwd);
    }

    @Override
    public boolean canBeCollidedWith(@Nullable Entity other) {
        // The body ignores collisions with head parts, since its own head overlaps it; anything
        // else collides while it is alive.
        return isAlive() && !(other instanceof CragbackHeadPart);
    }

    @Override
    public boolean isPushable() {
        return false;
    }

    @Override
    public int getHeadRotSpeed() {
        return 6;
    }

    @Override
    public int getMaxHeadYRot() {
        return 45;
    }

    /**
     * Carries entities standing on top of the back along with its movement and turning: each is
     * moved by this tick's offset, rotated around the body by the yaw change and turned with it.
     */
    private void carryRiders() {
        double dx = getX() - carryX;
        double dy = getY() - carryY;
        double dz = getZ() - carryZ;
        // Wrapping keeps the yaw change in -180..180, so turning from 179 to -179 counts as +2
        // degrees.
        float dyaw = Mth.wrapDegrees(getYRot() - carryYaw);
        boolean first = !carryInit;
        carryInit = true;
        carryX = getX();
        carryY = getY();
        carryZ = getZ();
        carryYaw = getYRot();
        // A teleport or first-tick sync is not movement.
        if (first || dx * dx + dy * dy + dz * dz > 4) return;
        // Nothing to carry when it hasn't moved or turned.
        if (dx == 0 && dy == 0 && dz == 0 && dyaw == 0) return;

        AABB top = getBoundingBox();
        // The zone spans the body's footprint from 0.1 below the top to 0.6 above; the filter also
        // requires a rider's feet to be no more than 0.15 below the top.
        AABB zone = new AABB(top.minX, top.maxY - 0.1, top.minZ, top.maxX, top.maxY + 0.6, top.maxZ);
        // The rotation's sine and cosine are computed once and shared by all riders.
        double cos = Math.cos(dyaw * Mth.DEG_TO_RAD);
        double sin = Math.sin(dyaw * Mth.DEG_TO_RAD);

        for (Entity rider : level().getEntities(this, zone,
                e -> !(e instanceof CragbackHeadPart) && !e.isPassenger() && !e.noPhysics
                        && e.getBoundingBox().minY >= top.maxY - 0.15)) {
            // Each rider is carried by exactly one side: the client for its own locally controlled
            // player, the server for every non-player.
            if (level().isClientSide() ? !(rider instanceof Player p && p.isLocalInstanceAuthoritative()) : rider instanceof Player) {
                continue;
            }
            // The rider's offset from the previous body position, rotated by the yaw change.
            double ox = rider.getX() - (getX() - dx);
            double oz = rider.getZ() - (getZ() - dz);
            double rx = ox * cos - oz * sin;
            double rz = ox * sin + oz * cos;
            // Only upward movement is passed on; falling is left to the rider.
            rider.setPos(getX() + rx, rider.getY() + Math.max(0, dy), getZ() + rz);
            // Riders turn by the same yaw change, so their facing relative to the body stays the
            // same.
            rider.setYRot(rider.getYRot() + dyaw);
            rider.setYHeadRot(rider.getYHeadRot() + dyaw);
        }
    }

    @Override
    public void tick() {
        super.tick();
        // Runs after super.tick so the current position already includes this tick's movement.
        carryRiders();
    }

    @Override
    public boolean isWithinMeleeAttackRange(LivingEntity target) {
        return super.isWithinMeleeAttackRange(target)
                || headPart.getBoundingBox().inflate(0.9, 0.4, 0.9).intersects(target.getBoundingBox());
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Animal.createAnimalAttributes()
                .add(Attributes.MAX_HEALTH, 80.0)
                .add(Attributes.MOVEMENT_SPEED, 0.170)
                .add(Attributes.ARMOR, 10.0)
                .add(Attributes.ARMOR_TOUGHNESS, 4.0)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.9)
                .add(Attributes.ATTACK_DAMAGE, 8.0)
                .add(Attributes.ATTACK_KNOCKBACK, 1.6)
                .add(Attributes.FOLLOW_RANGE, 20.0)
                .add(Attributes.STEP_HEIGHT, 1.0);
    }

    public static boolean checkCragbackSpawnRules(EntityType<CragbackEntity> type, LevelAccessor level, EntitySpawnReason reason, BlockPos pos, RandomSource random) {
        // The only check is that the block directly below is lichen turf; light and other
        // conditions are not considered.
        return level.getBlockState(pos.below()).is(ModBlocks.LICHEN_TURF.get());
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(DATA_CHARGING, false);
    }

    @Override
    protected void registerGoals() {
        // Lower numbers take priority, so charging outranks breeding, tempting and grazing; the
        // only target goal is HurtByTargetGoal, so it fights only after being hurt.
        goalSelector.addGoal(0, new FloatGoal(this));
        goalSelector.addGoal(1, new CragbackChargeGoal(this));
        goalSelector.addGoal(2, new BreedGoal(this, 1.0));
        goalSelector.addGoal(3, new TemptGoal(this, 1.1, s -> s.is(FOOD), false));
        goalSelector.addGoal(4, new FollowParentGoal(this, 1.1));
        goalSelector.addGoal(5, new CragbackGoals.DrinkGoal(this));
        goalSelector.addGoal(6, new CragbackGoals.GrazeGoal(this));
        goalSelector.addGoal(7, new CragbackGoals.HerdGoal(this));
        goalSelector.addGoal(8, new WaterAvoidingRandomStrollGoal(this, 0.8));
        goalSelector.addGoal(9, new LookAtPlayerGoal(this, Player.class, 8.0f));
        goalSelector.addGoal(10, new RandomLookAroundGoal(this));
        targetSelector.addGoal(1, new HurtByTargetGoal(this));
    }

    /** Melee charge for adults only; flags the charging state while it runs. */
    static class CragbackChargeGoal extends MeleeAttackGoal {
        private final CragbackEntity cragback;

        CragbackChargeGoal(CragbackEntity mob) {
            // Runs at speed 1.45; the true flag keeps it pursuing the target even when the target
            // is out of sight.
            super(mob, 1.45, true);
            this.cragback = mob;
        }

        @Override
        public boolean canUse() {
            // Calves never charge.
            return !cragback.isBaby() && super.canUse();
        }

        @Override
        public void start() {
            super.start();
            cragback.setCharging(true);
        }

        @Override
        public void stop() {
            super.stop();
            cragback.setCharging(false);
        }
    }

    public boolean isCharging() {
        return entityData.get(DATA_CHARGING);
    }

    void setCharging(boolean charging) {
        entityData.set(DATA_CHARGING, charging);
    }

    @Override
    public boolean isFood(ItemStack stack) {
        return stack.is(FOOD);
    }

    @Override
    public @Nullable AgeableMob getBreedOffspring(ServerLevel level, AgeableMob partner) {
        return ModEntities.CRAGBACK.get().create(level, EntitySpawnReason.BREEDING);
    }

    /**
     * Tough hide: projectiles deal 40% and small hits (4 or less) 60%. Armor-bypassing damage
     * always lands in full.
     */
    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        // For example, a projectile hit of 5 becomes 2, a melee hit of 3 becomes 1.8, and a hit of
        // 6 lands in full.
        if (!source.is(DamageTypeTags.BYPASSES_ARMOR)) {
            if (source.is(DamageTypeTags.IS_PROJECTILE)) amount *= 0.4f;
            else if (amount <= 4.0f) amount *= 0.6f;
        }
        return super.hurtServer(level, source, amount);
    }

    @Override
    protected void customServerAiStep(ServerLevel level) {
        super.customServerAiStep(level);
        // Thirst counts up once per server AI step and is never capped here.
        thirst++;
        // Drop a target that is dead, too far away, or hasn't provoked it recently.
        LivingEntity target = getTarget();
        // Gives up after 24 blocks of distance or 400 ticks (20 seconds) since it was last hurt by
        // a mob.
        if (target != null && (!target.isAlive() || distanceToSqr(target) > 24.0 * 24.0 || tickCount - getLastHurtByMobTimestamp() > 400)) {
            setTarget(null);
        }
        // Dead animals and calves never shed, and their plate timer is paused rather than running
        // down.
        if (!isAlive() || isBaby()) return;
        if (--plateTime <= 0) {
            // Drops one plate at its own position, then draws a fresh delay.
            spawnAtLocation(level, ModItems.CRAG_PLATE.get());
            playSound(SoundEvents.ARMADILLO_SCUTE_DROP, 1.0f, 0.6f + random.nextFloat() * 0.1f);
            plateTime = pickNextPlateTime();
        }
    }

    private int pickNextPlateTime() {
        // Returns a value from 9000 to 17999 ticks.
        return 9000 + random.nextInt(9000); // sheds a plate roughly every 7.5-15 minutes
    }

    @Override
    public void aiStep() {
        if (level().isClientSide()) {
            // Counts down before the base update and never goes below zero.
            eatAnimationTick = Math.max(0, eatAnimationTick - 1);
            drinkAnimationTick = Math.max(0, drinkAnimationTick - 1);
        }
        super.aiStep();
        // Placed after super.aiStep so the head follows this tick's body position and rotation.
        tickHeadPart();
        if (level().isClientSide()) {
            // The solver is built on the first client tick and stepped once per tick after the
            // body moves.
            if (legs == null) legs = new CragbackLegs();
            legs.tick(this);
        }
    }

    /**
     * Client pose source: converts the leg solver's foot positions into model space, each foot as an
     * offset relative to the body position projected on the body's right / forward axes, plus the
     * body attitude (pitch, roll, drop, bob, sway). Returns false until the legs are ready.
     */
    public boolean extractLegs(float partial, double rx, double ry, double rz, float yawDeg,
            float scale, float[] footX, float[] footY, float[] footZ, float[] lean) {
        CragbackLegs l = legs;
        // Returns false before the legs exist or while the solver is not ready; the caller then
        // must not use the arrays.
        if (l == null || !l.ready()) return false;
        float yr = yawDeg * Mth.DEG_TO_RAD;
        double fx = -Mth.sin(yr), fz = Mth.cos(yr);   // forward
        // At yaw 0, forward is +z and rightward is -x.
        double ux = -Mth.cos(yr), uz = -Mth.sin(yr); // rightward
        // At scale 1 a block is 16 model units; at scale 2 it is 8.
        float unitsPerBlock = 16f / scale;                   // blocks → model units
        for (int i = 0; i < 4; i++) {
            Vec3 foot = l.foot(i, partial);
            double ox = foot.x - rx, oy = foot.y - ry, oz = foot.z - rz;
            // Projects the offset onto the axes; for example, at yaw 0 a foot 0.5 blocks at -x and
            // 1 block at +z gives ax=0.5 and az=1, so footX=-8 and footZ=-16 at scale 1.
            double ax = ox * ux + oz * uz;    // lateral offset
            double az = ox * fx + oz * fz;     // fore/aft offset
            footX[i] = (float) (-ax * unitsPerBlock);
            // Model Y grows downward from 24: a foot level with ry gives 24, and one a block
            // higher gives 8 at scale 1.
            footY[i] = (float) (24.0 - oy * unitsPerBlock);
            footZ[i] = (float) (-az * unitsPerBlock);
        }
        // The lean slots are 0 pitch, 1 roll, 2 drop, 3 bob and 4 sway, each interpolated from the
        // previous tick; lean needs at least 5 entries, and the foot arrays need 4.
        lean[0] = Mth.lerp(partial, l.pitchO, l.pitch);
        lean[1] = Mth.lerp(partial, l.rollO, l.roll);
        // Drop is converted to model units and negated.
        lean[2] = -Mth.lerp(partial, l.dropO, l.drop) * unitsPerBlock;
        // Walk bob, scaled down to 12%.
        lean[3] = Mth.lerp(partial, l.bobO, l.bob) * 16f / scale * 0.12f;
        lean[4] = Mth.lerp(partial, l.swayO, l.sway);
        return true;
    }

    @Override
    public void handleEntityEvent(byte id) {
        // Each event resets the counter to its full length, so a repeated event restarts the
        // animation.
        if (id == EVENT_EAT) eatAnimationTick = EAT_TICKS;
        else if (id == EVENT_DRINK) drinkAnimationTick = DRINK_TICKS;
        else super.handleEntityEvent(id);
    }

    /** 0 → 1 → 0 over the animation, eased at both ends, for the renderer to lower/raise with. */
    private static float envelope(int ticks, int total, float partial) {
        if (ticks <= 0) return 0f;
        float t = ticks - partial;
        // Both ends ramp over 6 ticks: with a total of 40, ticks 40 gives 0, ticks 37 at partial
        // 0.5 gives 3.5/6 ≈ 0.58, the middle gives 1, and ticks 3 at partial 0 gives 0.5.
        float up = Mth.clamp((total - t) / 6f, 0f, 1f);
        float down = Mth.clamp(t / 6f, 0f, 1f);
        return Math.min(up, down);
    }

    public float getEatAnimation(float partialTick) {
        return envelope(eatAnimationTick, EAT_TICKS, partialTick);
    }

    public float getDrinkAnimation(float partialTick) {
        return envelope(drinkAnimationTick, DRINK_TICKS, partialTick);
    }

    /** Called after grazing: heals, and ages a calf. */
    void onGrazed() {
        // Advances a calf's growth through ageUp(60); adults only heal.
        if (isBaby()) ageUp(60);
        heal(1.0f);
    }

    @Override
    public EntityDimensions getDefaultDimensions(Pose pose) {
        return isBaby() ? BABY_DIMENSIONS : super.getDefaultDimensions(pose);
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        output.putInt("plate_time", plateTime);
        output.putInt("thirst", thirst);
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        // A missing key falls back to a freshly drawn plate delay and zero thirst.
        plateTime = input.getIntOr("plate_time", pickNextPlateTime());
        thirst = input.getIntOr("thirst", 0);
    }

    @Override
    protected @Nullable SoundEvent getAmbientSound() {
        return ModSounds.CRAGBACK_AMBIENT.get();
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        return ModSounds.CRAGBACK_HURT.get();
    }

    @Override
    protected SoundEvent getDeathSound() {
        return ModSounds.CRAGBACK_DEATH.get();
    }

    @Override
    protected void playStepSound(BlockPos pos, BlockState state) {
        // Silent footfalls.
    }

    @Override
    public float getVoicePitch() {
        // A calf starts at 1.5 and an adult at 1.0, each shifted by a random amount within ±0.08.
        return (isBaby() ? 1.5f : 1.0f) + (random.nextFloat() - random.nextFloat()) * 0.08f;
    }

    @Override
    protected float getSoundVolume() {
        return 0.9f;
    }

    @Override
    public int getAmbientSoundInterval() {
        // An ambient sound can play at most about every 240 ticks.
        return 240;
    }
}
