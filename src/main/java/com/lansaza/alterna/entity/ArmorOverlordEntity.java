/*
 * Runs a large multipart hunting monster. Goals pick prey through a limited view cone, and the
 * server AI step tracks how long it has been since the target was sensed, dropping it into a
 * search at its last known position. Only the current target player sees the health bar. All
 * damage goes through hurtZone, which scales it by the struck part and by whether the attacker
 * went unnoticed, then makes the attacker the new target. Attacks run on the server and send byte
 * entity events that start client animation timers. Each aiStep ticks the legs helper, limits how
 * far the body may twist from its feet, then places all seven parts from the final yaw.
 */
package com.lansaza.alterna.entity;

import com.lansaza.alterna.sound.ModSounds;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.Mth;
import net.minecraft.world.BossEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySelector;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.animal.FlyingAnimal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.pathfinder.PathType;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.entity.PartEntity;
import net.neoforged.neoforge.event.EventHooks;

import org.jspecify.annotations.Nullable;

/**
 * The Armor Overlord: a multipart boss with per-zone damage (cap, brain, body, legs),
 * a boss bar shown to the player it hunts, and hook, blade and stomp attacks.
 */
public class ArmorOverlordEntity extends Monster {

    /**
     * Entity id of the current target, synced so the client can look it up; -1 means no target.
     */
    private static final EntityDataAccessor<Integer> DATA_TARGET =
            SynchedEntityData.defineId(ArmorOverlordEntity.class, EntityDataSerializers.INT);
    /**
     * True while a target is set; on the client it raises the brain glow.
     */
    private static final EntityDataAccessor<Boolean> DATA_HUNTING =
            SynchedEntityData.defineId(ArmorOverlordEntity.class, EntityDataSerializers.BOOLEAN);

    /**
     * Byte ids sent with broadcastEntityEvent and read in handleEntityEvent; any other id falls
     * through to the base class.
     */
    public static final byte EVENT_HOOK_WINDUP = 40;
    public static final byte EVENT_HOOK_STRIKE = 41;
    public static final byte EVENT_SLASH = 42;
    public static final byte EVENT_STOMP = 43;
    public static final byte EVENT_ROAR = 44;

    /**
     * Lengths in ticks; HOOK_WINDUP, SLASH_TIME, STOMP_TIME and ROAR_TIME also seed the client
     * countdowns.
     */
    static final int HOOK_WINDUP = 12, HOOK_TIME = 26;
    static final int SLASH_TIME = 22, SLASH_HIT_1 = 9, SLASH_HIT_2 = 15;
    static final int STOMP_TIME = 26, STOMP_HIT = 12;
    static final int ROAR_TIME = 24;

    /**
     * Uniform size factor for every part offset in tickParts and for the fallback spark heights in
     * hurtZone.
     */
    public static final float SCALE = 1.2f;
    /**
     * Half-width in degrees of the view cone around the head yaw used by canSense.
     */
    static final float VIEW_HALF_ANGLE = 55f;
    /**
     * Sense ranges in blocks: SIGHT normally, SIGHT_SNEAKING for targets that report isDiscrete.
     */
    static final double SIGHT = 24.0, SIGHT_SNEAKING = 7.0, FEEL = 3.0;
    /**
     * Largest yaw in degrees the body may stand from the legs' support yaw before aiStep stops
     * further turning.
     */
    static final float TWIST = 12.0f;

    // multipart
    private final OverlordPart capPart;
    private final OverlordPart brainPart;
    private final OverlordPart bodyPart;
    /**
     * Even indices sit on one side and odd on the other; in the fallback stance, indices 0 and 1
     * are in front.
     */
    private final OverlordPart[] legParts = new OverlordPart[4];
    /**
     * Fixed order that decides the part ids: in setId, part i gets the parent id plus i plus one.
     */
    private final PartEntity<?>[] parts;

    /**
     * Each instance has its own random UUID; the name is taken at construction and refreshed after
     * saved data loads.
     */
    private final ServerBossEvent bossEvent =
            new ServerBossEvent(UUID.randomUUID(), getDisplayName(), BossEvent.BossBarColor.RED, BossEvent.BossBarOverlay.NOTCHED_10);

    // hunt state
    int lastSeenTick = -1000;
    /**
     * Target position at the last tick it was sensed; loseTarget copies it into searchPos when a
     * search starts.
     */
    @Nullable Vec3 lastKnownPos;
    /**
     * Null when not searching; loseTarget sets searchTime to 140 to 199 ticks when it sets this.
     */
    @Nullable Vec3 searchPos;
    int searchTime;
    /**
     * Ticks left of the current roar, counted down in the server AI step.
     */
    int roarTime;
    /**
     * Ticks before each attack may be used again, lowered to zero in the server AI step.
     */
    int hookCooldown, slashCooldown, stompCooldown;
    int attack;           // current attack, 0 when idle
    int attackTick;       // ticks into the current attack

    // client animation timers, set by entity events
    int clHookWind, clHookStrike, clSlash, clStomp, clRoar;
    /**
     * glowO holds the previous tick's glow so the two can be interpolated.
     */
    float glow, glowO; // client-side brain glow

    /**
     * Created lazily in the first aiStep on each side; null before that, so callers of legs() must
     * check.
     */
    @Nullable private OverlordLegs legs;

    public ArmorOverlordEntity(EntityType<? extends ArmorOverlordEntity> type, Level level) {
        super(type, level);
        // Replaces the move control set by the superclass.
        this.moveControl = new OverlordMoveControl(this);
        this.xpReward = 40;
        this.capPart = new OverlordPart(this, OverlordPart.Zone.CAP, 3.96f, 1.20f);
        this.brainPart = new OverlordPart(this, OverlordPart.Zone.BRAIN, 1.50f, 0.84000003f);
        this.bodyPart = new OverlordPart(this, OverlordPart.Zone.BODY, 1.50f, 1.9200001f);
        for (int i = 0; i < 4; i++) this.legParts[i] = new OverlordPart(this, OverlordPart.Zone.LEG, 1.0200001f, 2.76f);
        this.parts = new PartEntity[]{capPart, brainPart, bodyPart,
                legParts[0], legParts[1], legParts[2], legParts[3]};
        // Leaves cost nothing to path through, since the body breaks them in trampleLeaves.
        this.setPathfindingMalus(PathType.LEAVES, 0.0f);
        // Reserves a block of ids for the parent and its seven parts. With the counter at 100,
        // getAndAdd(8) returns 100 and moves it to 108. The parent becomes 101 and setId gives the
        // parts 102 to 108, so no other entity takes those ids.
        this.setId(ENTITY_COUNTER.getAndAdd(parts.length + 1) + 1);
    }

    /**
     * Full knockback resistance cancels ordinary knockback, and the step height lets it walk up
     * 1.5-block ledges.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 150)
                .add(Attributes.ARMOR, 6)          // on top of the per-part damage factors
                .add(Attributes.ATTACK_DAMAGE, 7)
                .add(Attributes.MOVEMENT_SPEED, 0.20D)
                .add(Attributes.FOLLOW_RANGE, 32)
                .add(Attributes.KNOCKBACK_RESISTANCE, 1.0D)
                .add(Attributes.STEP_HEIGHT, 1.5);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        // -1 matches the no-target value written by setTarget.
        builder.define(DATA_TARGET, -1);
        builder.define(DATA_HUNTING, false);
    }

    @Override
    protected void registerGoals() {
        // When goals conflict, lower numbers win: hunting over searching, searching over wandering
        // and listening. FloatGoal at 0 keeps it afloat in water.
        this.goalSelector.addGoal(0, new FloatGoal(this));
        this.goalSelector.addGoal(1, new OverlordGoals.HuntGoal(this));
        this.goalSelector.addGoal(2, new OverlordGoals.SearchGoal(this));
        this.goalSelector.addGoal(4, new WaterAvoidingRandomStrollGoal(this, 0.55D, 100f));
        this.goalSelector.addGoal(5, new OverlordGoals.ListenGoal(this));
        // Target picking runs in its own selector, apart from the movement goals.
        this.targetSelector.addGoal(1, new OverlordGoals.SpotPreyGoal(this));
    }

    // ---- multipart ----
    @Override public void setId(int id) {
        super.setId(id);
        // The null check keeps this from failing if it runs before the constructor fills parts;
        // each part then takes the next consecutive id.
        if (this.parts != null) for (int i = 0; i < this.parts.length; i++) this.parts[i].setId(id + i + 1);
    }
    @Override public boolean isMultipartEntity() { return true; }
    @Override public PartEntity<?>[] getParts() { return this.parts; }

    /**
     * Places every part from the body yaw each tick. The forward vector is (-sin yaw, cos yaw), so
     * yaw 0 faces +z. The brain sits in front, the body slightly behind, and the cap above. Once
     * the legs helper is ready, its drop shifts the upper parts vertically.
     */
    private void tickParts() {
        float yaw = this.yBodyRot * Mth.DEG_TO_RAD;
        double fx = -Mth.sin(yaw), fz = Mth.cos(yaw);
        double drop = (legs != null && legs.ready()) ? legs.drop : 0;
        double x = getX(), y = getY() + drop, z = getZ();
        float s = SCALE;
        // setOldPosAndRot saves the previous position for interpolation before the new one is set.
        capPart.setOldPosAndRot(); capPart.setPos(x, y + 2.62 * s, z);
        bodyPart.setOldPosAndRot(); bodyPart.setPos(x - fx * 0.30 * s, y + 1.05 * s, z - fz * 0.30 * s);
        brainPart.setOldPosAndRot(); brainPart.setPos(x + fx * 0.72 * s, y + 1.62 * s, z + fz * 0.72 * s);
        // Horizontal vector perpendicular to the forward one.
        double rx = -Mth.cos(yaw), rz = -Mth.sin(yaw);
        for (int i = 0; i < 4; i++) {
            OverlordPart lp = legParts[i];
            lp.setOldPosAndRot();
            if (legs != null && legs.ready()) {
                Vec3 f = legs.foot(i);
                // Planted feet come from the legs helper, pulled 8% of the way toward the body
                // centre horizontally.
                lp.setPos(Mth.lerp(0.08, f.x, x), f.y, Mth.lerp(0.08, f.z, z));
            } else {
                // Fallback before the helper is ready. With SCALE 1.2, even legs sit 2.94 blocks
                // to one side and odd legs 2.94 to the other. Legs 0 and 1 sit 3.18 ahead, legs 2
                // and 3 sit 2.82 behind, all at feet height with no drop.
                double r = (i % 2 == 0 ? 2.45 : -2.45) * s;
                double fo = (i < 2 ? 2.65 : -2.35) * s;
                lp.setPos(x + rx * r + fx * fo, getY(), z + rz * r + fz * fo);
            }
        }
    }

    /**
     * Ray picks skip the main hitbox, so player aim falls on the parts instead.
     */
    @Override public boolean isPickable() { return false; }
    /**
     * Replaces normal pushing: only entities inside a leg box are pushed, horizontally away from
     * that leg's centre at 0.12 per tick.
     */
    @Override protected void pushEntities() {
        for (OverlordPart lp : legParts) {
            for (Entity e : this.level().getEntities(this, lp.getBoundingBox(), EntitySelector.pushableBy(this))) {
                double dx = e.getX() - lp.getX(), dz = e.getZ() - lp.getZ();
                double d = Math.sqrt(dx * dx + dz * dz);
                // An entity exactly at the leg centre would cause a division by zero, so it is
                // pushed along +x.
                if (d < 0.001) { dx = 1; dz = 0; d = 1; }
                e.push(dx / d * 0.12, 0, dz / d * 0.12);
            }
        }
    }

    // tight head rotation: rendered body yaw == attack facing
    @Override protected void tickHeadTurn(float yBodyRotT) {
        // Body yaw is pinned to the entity yaw instead of lagging behind movement, and the head is
        // clamped to getMaxHeadYRot from it. Head 50 and body 10 give a 40-degree difference, so
        // the head is set to 30.
        this.yBodyRot = this.getYRot();
        float d = Mth.wrapDegrees(this.yHeadRot - this.yBodyRot);
        float max = this.getMaxHeadYRot();
        if (Math.abs(d) > max) this.yHeadRot = this.yBodyRot + Math.signum(d) * max;
    }

    // ---- world interaction ----
    private void trampleLeaves(ServerLevel level) {
        // Respects the mob-griefing hook and stops after 16 leaves per call; aiStep calls it every
        // second tick.
        if (!EventHooks.canEntityGrief(level, this)) return;
        int broken = 0;
        // The cap, body and main boxes are grown slightly so leaves just touching them also break;
        // the leg boxes are used as they are.
        AABB[] boxes = {capPart.getBoundingBox().inflate(0.15), bodyPart.getBoundingBox().inflate(0.15),
                getBoundingBox().inflate(0.20), legParts[0].getBoundingBox(), legParts[1].getBoundingBox(),
                legParts[2].getBoundingBox(), legParts[3].getBoundingBox()};
        for (AABB bb : boxes) {
            for (BlockPos pos : BlockPos.betweenClosed(Mth.floor(bb.minX), Mth.floor(bb.minY),
                    Mth.floor(bb.minZ), Mth.floor(bb.maxX), Mth.floor(bb.maxY), Mth.floor(bb.maxZ))) {
                BlockState state = level.getBlockState(pos);
                // The counter only rises when destroyBlock actually removes the block, which also
                // drops its items.
                if ((state.getBlock() instanceof LeavesBlock || state.is(BlockTags.LEAVES))
                        && level.destroyBlock(pos, true, this) && ++broken >= 16) return;
            }
        }
    }

    // ---- sense / prey ----
    boolean isPrey(LivingEntity e) {
        // Other overlords, creative and spectator players, and animals in flight are never prey.
        // Of the rest, only players, animals and climbing zombies qualify, so other mobs are
        // ignored.
        if (e == this || !e.isAlive() || e instanceof ArmorOverlordEntity) return false;
        if (e instanceof Player p) return !p.isCreative() && !p.isSpectator();
        if (e instanceof FlyingAnimal fa && fa.isFlying()) return false;
        return e instanceof Animal || e instanceof ClimbingZombieEntity;
    }

    boolean canSense(LivingEntity e) {
        // Anything within 3 blocks is sensed, even behind it or invisible.
        double d2 = distanceToSqr(e);
        if (d2 < 9) return true; // too close to miss
        // The range is 24 blocks, or 7 when sneaking; invisibility cuts either to a quarter, 6 or
        // 1.75.
        double range = e.isDiscrete() ? SIGHT_SNEAKING : SIGHT;
        if (e.isInvisible()) range *= 0.25;
        if (d2 > range * range) return false;
        double dx = e.getX() - getX(), dz = e.getZ() - getZ();
        // atan2 measures from +x, and subtracting 90 turns that into yaw where 0 faces +z: a
        // target straight along +z gives 90 minus 90, 0.
        float yawTo = (float) (Mth.atan2(dz, dx) * Mth.RAD_TO_DEG) - 90.0f;
        // A target outside the 55-degree half cone around the head yaw is not seen, however close
        // it is past 3 blocks.
        if (Math.abs(Mth.wrapDegrees(yawTo - this.yHeadRot)) > VIEW_HALF_ANGLE) return false;
        return this.hasLineOfSight(e);
    }

    /**
     * Unsigned horizontal angle from 0 to 180 degrees between the body's facing and the point; the
     * attacks use it for their reach checks.
     */
    float angleTo(Vec3 p) {
        float yawTo = (float) (Mth.atan2(p.z - getZ(), p.x - getX()) * Mth.RAD_TO_DEG) - 90.0f;
        return Math.abs(Mth.wrapDegrees(yawTo - this.yBodyRot));
    }

    /**
     * Records a fresh sighting and cancels any search in progress.
     */
    void spotted(LivingEntity target) {
        this.setTarget(target);
        this.lastSeenTick = tickCount;
        this.lastKnownPos = target.position();
        this.searchPos = null;
        this.searchTime = 0;
    }

    /**
     * Starts roarTime on the server and sends EVENT_ROAR so clients start their own roar
     * countdown.
     */
    void roar() {
        this.roarTime = ROAR_TIME;
        this.level().broadcastEntityEvent(this, EVENT_ROAR);
        this.playSound(ModSounds.OVERLORD_ROAR.get(), 2.5f, 0.90f + this.random.nextFloat() * 0.15f);
    }

    /**
     * Clears the target and ends the current attack; lastKnownPos is kept so the search has a
     * goal.
     */
    private void loseTarget(boolean search) {
        this.setTarget(null);
        this.attack = 0;
        if (search && lastKnownPos != null) {
            this.searchPos = lastKnownPos;
            this.searchTime = 140 + this.random.nextInt(60);
        }
    }

    @Override
    public void setTarget(@Nullable LivingEntity target) {
        super.setTarget(target);
        // Only the server writes the synced values; clients receive them through entity data.
        if (!this.level().isClientSide()) {
            this.entityData.set(DATA_TARGET, target == null ? -1 : target.getId());
            this.entityData.set(DATA_HUNTING, target != null);
        }
    }

    // ---- ticking ----
    @Override
    protected void customServerAiStep(ServerLevel level) {
        // The cooldowns and roarTime stop at zero and never go negative.
        super.customServerAiStep(level);
        if (hookCooldown > 0) hookCooldown--;
        if (slashCooldown > 0) slashCooldown--;
        if (stompCooldown > 0) stompCooldown--;
        if (roarTime > 0) roarTime--;

        // while standing still the body turns toward where the head looks
        if (this.getNavigation().isDone() && this.isAlive()) {
            // Once the path is done, the body turns toward the head by at most 5 degrees a tick
            // while hunting or 3 otherwise. Differences of 4 degrees or less are ignored so it
            // does not jitter.
            float diff = Mth.wrapDegrees(this.yHeadRot - this.getYRot());
            float rate = getTarget() != null ? 5f : 3f;
            if (Math.abs(diff) > 4f) this.setYRot(this.getYRot() + Mth.clamp(diff, -rate, rate));
        }

        LivingEntity target = getTarget();
        if (target != null) {
            // A dead target, one that stopped being prey (such as a player switching to creative),
            // or one over 48 blocks away is dropped with no search.
            if (!target.isAlive() || !isPrey(target) || distanceToSqr(target) > 48 * 48) {
                loseTarget(false);
            } else if (canSense(target)) {
                lastSeenTick = tickCount;
                lastKnownPos = target.position();
            } else if (tickCount - lastSeenTick > (target.isDiscrete() ? 40 : 70)) {
                loseTarget(true);
                this.playSound(ModSounds.OVERLORD_AMBIENT.get(), 1.4f, 0.7f);
            }
        }
        // Re-read, because the checks above may have cleared it.
        target = getTarget();
        bossEvent.setProgress(this.getHealth() / this.getMaxHealth());
        // Loops over a copy because removePlayer changes the live player set; anyone but a living
        // current target loses the bar.
        for (ServerPlayer p : List.copyOf(bossEvent.getPlayers())) {
            if (p != target || !p.isAlive()) bossEvent.removePlayer(p);
        }
        // Only a player target is shown the bar; an animal target leaves it with no viewers.
        if (target instanceof ServerPlayer sp && !bossEvent.getPlayers().contains(sp)) {
            bossEvent.addPlayer(sp);
        }
    }

    @Override
    public boolean killedEntity(ServerLevel level, LivingEntity entity, DamageSource source) {
        // Heals 20 for killing a player and 10 for anything else.
        this.heal(entity instanceof Player ? 20.0f : 10.0f);
        this.playSound(ModSounds.OVERLORD_AMBIENT.get(), 1.5f, 0.6f);
        return super.killedEntity(level, entity, source);
    }

    // ---- damage: zones + bypasses ----
    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float damage) {
        // damage to the main entity counts as a body hit
        return hurtZone(level, source, damage, OverlordPart.Zone.BODY);
    }

    boolean hurtZone(ServerLevel level, DamageSource source, float damage, OverlordPart.Zone zone) {
        // Immune sources do nothing here, not even make the attacker a target.
        if (this.isInvulnerableTo(level, source)) return false;
        Entity attacker = source.getEntity();
        // An attacker counts as unaware of being noticed if it is not the current target, or the
        // target was last sensed over 30 ticks ago. Damage with no attacking entity never counts.
        boolean unaware = attacker != null && (getTarget() != attacker || tickCount - lastSeenTick > 30);
        // Damage that bypasses armour or invulnerability skips the zone multipliers, the effects
        // and the sneak bonus entirely.
        if (!source.is(DamageTypeTags.BYPASSES_ARMOR) && !source.is(DamageTypeTags.BYPASSES_INVULNERABILITY)) {
            Vec3 from = source.getSourcePosition();
            // Hits whose source is more than 3.6 blocks above the feet strike the top plating, so
            // even a body hit is reduced.
            boolean fromAbove = from != null && from.y > this.getY() + 3.6f;
            float mul = switch (zone) {
                case CAP -> 0.15f;
                case BRAIN -> 2.0f;   // exposed weak point
                case BODY -> fromAbove ? 0.15f : 1.0f;
                case LEG -> 0.60f;
            };
            // Every reduced hit plays the deflect sound and sparks; a full body hit has no extra
            // effect.
            if (mul < 1.0f) {
                this.playSound(ModSounds.OVERLORD_DEFLECT.get(), 1.0f, 0.9f + random.nextFloat() * 0.2f);
                // With no source position, the spark falls back to a point near the top of the
                // body.
                Vec3 p = from != null ? from : position().add(0, 3.2 * SCALE, 0);
                // deflection spark sits on the struck plate, biased toward the armour centre
                level.sendParticles(ParticleTypes.CRIT,
                        Mth.lerp(0.7, p.x, getX()), Math.max(p.y, getY() + 2.8 * SCALE), Mth.lerp(0.7, p.z, getZ()),
                        6, 0.2, 0.1, 0.2, 0.25);
            } else if (zone == OverlordPart.Zone.BRAIN) {
                this.playSound(SoundEvents.SLIME_SQUISH, 1.2f, 0.6f);
                level.sendParticles(ParticleTypes.GLOW,
                        brainPart.getX(), brainPart.getY() + 0.35, brainPart.getZ(), 8, 0.35, 0.25, 0.35, 0.05);
            }
            // Non-projectile surprise hits on the brain or a full body hit deal 1.5 times more.
            // For example, 10 damage on the brain becomes 10 × 2 × 1.5 = 30 before armour.
            if (unaware && !source.is(DamageTypeTags.IS_PROJECTILE) && mul >= 1.0f) mul *= 1.5f; // sneak strike
            damage *= mul;
        }
        // The base hurt then applies armour, invulnerability frames and death.
        boolean hurt = super.hurtServer(level, source, damage);
        // Only a prey attacker becomes the target, so a hit from a non-prey mob does not redirect
        // the hunt. It roars only if it had no target before.
        if (hurt && attacker instanceof LivingEntity living && isPrey(living) && isAlive()) {
            boolean wasHunting = getTarget() != null;
            spotted(living);
            if (!wasHunting) roar();
        }
        return hurt;
    }

    @Override
    public boolean isInvulnerableTo(ServerLevel level, DamageSource source) {
        // ignores suffocation, cactus, berry bushes and falls
        return source.is(DamageTypes.IN_WALL) || source.is(DamageTypes.CACTUS)
                || source.is(DamageTypes.SWEET_BERRY_BUSH)
                || source.is(DamageTypes.FALL) || super.isInvulnerableTo(level, source);
    }

    @Override
    public boolean causeFallDamage(double fallDistance, float damageModifier, DamageSource damageSource) {
        // No fall damage at all, and since super is not called, the base fall handling is skipped
        // too.
        return false;
    }

    // ---- attack execution (server-authoritative; client copies via events) ----
    void hitWithHook(ServerLevel level, LivingEntity target) {
        // The swing sound plays even when the hook misses.
        this.playSound(ModSounds.OVERLORD_HOOK.get(), 2.0f, 0.90f + random.nextFloat() * 0.2f);
        // The hook connects only within 9.5 blocks, within 50 degrees of the body's facing, and in
        // line of sight.
        if (distanceTo(target) > HOOK_RANGE_CHECK || angleTo(target.position()) > 50f || !hasLineOfSight(target)) return;
        if (target.hurtServer(level, damageSources().mobAttack(this), 5f)) {
            // reel them to the hook's tip (in front), not onto the body
            Vec3 front = position().add(Vec3.directionFromRotation(0, this.yBodyRot).scale(1.9));
            // Horizontal vector from the target to a point 1.9 blocks ahead of the overlord.
            Vec3 pull = front.subtract(target.position()).multiply(1, 0, 1);
            double d = pull.length();
            if (d > 0.01) {
                // Pull speed grows with distance and is capped. At 5 blocks it is 0.25 plus 1.1,
                // or 1.35; at 10 blocks, 2.45 is capped to 1.5; then a lift of 0.38 is added. A
                // target within 0.01 of the point is not moved.
                pull = pull.scale(Math.min(1.5, 0.25 + d * 0.22) / d).add(0, 0.38, 0);
                target.setDeltaMovement(pull);
                // hurtMarked makes the server send the new velocity to the target's client.
                target.hurtMarked = true;
            }
        }
    }

    /**
     * Hook reach in blocks, used by hitWithHook.
     */
    private static final double HOOK_RANGE_CHECK = 9.5;

    void hitWithBlade(ServerLevel level, LivingEntity target) {
        this.playSound(ModSounds.OVERLORD_HOOK.get(), 1.2f, 1.3f + random.nextFloat() * 0.2f);
        // Shorter reach than the hook but a wider arc, with no line-of-sight check.
        if (distanceTo(target) > 5.4 || angleTo(target.position()) > 75f) return;
        // Damage follows ATTACK_DAMAGE, 7 at base.
        float dmg = (float) getAttributeValue(Attributes.ATTACK_DAMAGE);
        if (target.hurtServer(level, damageSources().mobAttack(this), dmg)) {
            Vec3 away = target.position().subtract(position()).multiply(1, 0, 1).normalize();
            // knockback pushes opposite to the given vector, so passing the negated direction
            // throws the target away from the overlord.
            target.knockback(0.5, -away.x, -away.z);
        }
    }

    void stompNow(ServerLevel level) {
        this.playSound(ModSounds.OVERLORD_STOMP.get(), 2.5f, 0.90f + random.nextFloat() * 0.1f);
        // The dust ring appears only when the block below is not air, using that block's look: 24
        // bursts spaced 15 degrees apart on a circle of 2.6 blocks.
        BlockState ground = level.getBlockState(blockPosition().below());
        if (!ground.isAir()) {
            for (int k = 0; k < 24; k++) {
                double a = k / 24.0 * Mth.TWO_PI;
                level.sendParticles(new BlockParticleOption(
                                ParticleTypes.BLOCK, ground),
                        getX() + Math.cos(a) * 2.6, getY() + 0.1, getZ() + Math.sin(a) * 2.6,
                        3, 0.3, 0.05, 0.3, 0.15);
            }
        }
        level.sendParticles(ParticleTypes.EXPLOSION, getX(), getY() + 0.3, getZ(), 1, 0, 0, 0, 0);
        // hits and throws back everything close around the feet
        AABB area = getBoundingBox().inflate(3.0, 0.5, 3.0);
        // The inflated box is only a coarse filter; the real area is checked below.
        for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class, area, e -> e != this && e.isAlive())) {
            // Creative and spectator players are skipped; every other living entity is hit, prey
            // or not.
            if (e instanceof Player p && (p.isCreative() || p.isSpectator())) continue;
            // Horizontal distance only, since the centre point uses the entity's own y.
            double d = Math.sqrt(e.distanceToSqr(getX(), e.getY(), getZ()));
            // Hits a cylinder of radius 3.9 around the centre and skips anything more than 1.8
            // blocks above the feet.
            if (d > 3.9 || e.getY() > getY() + 1.8) continue;
            // Fixed 7 damage, independent of ATTACK_DAMAGE.
            if (e.hurtServer(level, damageSources().mobAttack(this), 7f)) {
                Vec3 away = e.position().subtract(position()).multiply(1, 0, 1);
                // An entity at the exact centre is thrown along +x rather than normalizing a zero
                // vector.
                if (away.lengthSqr() < 0.0001) away = new Vec3(1, 0, 0);
                away = away.normalize();
                // Adds to the existing motion rather than replacing it, unlike the hook pull.
                e.setDeltaMovement(e.getDeltaMovement().add(away.x * 1.3, 0.45, away.z * 1.3));
                e.hurtMarked = true;
            }
        }
    }

    // ---- client animation dispatch ----
    @Override
    public void handleEntityEvent(byte id) {
        // Runs on the client; each event only starts a countdown that aiStep lowers by one per
        // tick.
        switch (id) {
            case EVENT_HOOK_WINDUP -> this.clHookWind = HOOK_WINDUP;
            // The strike ends any wind-up at once and runs 14 ticks.
            case EVENT_HOOK_STRIKE -> { this.clHookWind = 0; this.clHookStrike = 14; }
            case EVENT_SLASH -> this.clSlash = SLASH_TIME;
            case EVENT_STOMP -> this.clStomp = STOMP_TIME;
            case EVENT_ROAR -> this.clRoar = ROAR_TIME;
            default -> super.handleEntityEvent(id);
        }
    }

    @Override
    public void aiStep() {
        super.aiStep();
        // Whichever side runs aiStep builds its own helper, so client and server each have one.
        if (legs == null) legs = new OverlordLegs();
        legs.tick(this);

        if (!level().isClientSide()) {
            // the upper body can't turn arbitrarily far from the planted feet
            float support = legs.supportYaw(position(), this.getYRot());
            float twist = Mth.wrapDegrees(this.getYRot() - support);
            float delta = Mth.wrapDegrees(this.getYRot() - this.yRotO);
            // Clamps only while the body keeps turning away from the support yaw. With support 0,
            // previous yaw 10 and yaw 15, the twist of 15 gives 12. With previous yaw 14 and yaw
            // 16, clamping to 12 would turn it backwards, so it holds at 14.
            if (Math.abs(twist) > TWIST && Math.signum(twist) == Math.signum(delta)) {
                float limited = support + Math.signum(twist) * TWIST;
                if (Math.signum(Mth.wrapDegrees(limited - this.yRotO)) != Math.signum(delta)) limited = this.yRotO;
                this.setYRot(limited);
            }
            // The body yaw follows the possibly clamped entity yaw.
            this.yBodyRot = this.getYRot();
        }

        // Parts move after the yaw is final, so they match this tick's facing.
        tickParts();

        // Leaves are trampled every other tick, on the server only and while alive.
        if (this.level() instanceof ServerLevel sl && isAlive() && (tickCount % 2 == 0)) trampleLeaves(sl);

        if (this.level().isClientSide()) {
            // The client countdowns stop at zero.
            if (clHookWind > 0) clHookWind--;
            if (clHookStrike > 0) clHookStrike--;
            if (clSlash > 0) clSlash--;
            if (clStomp > 0) clStomp--;
            if (clRoar > 0) clRoar--;
            glowO = glow;
            // Glow closes 8% of the remaining gap per tick, toward 1 while hunting, roaring or
            // winding up a hook, and toward 0.35 otherwise. From 0.35 heading to 1, one tick gives
            // 0.35 plus 0.052, or 0.402.
            float want = isHunting() ? 1f : 0.35f;
            if (clRoar > 0 || clHookWind > 0) want = 1f;
            glow += (want - glow) * 0.08f;
            // Roar particles appear every other tick while more than 4 roar ticks remain,
            // scattered within half a block around a point above the brain.
            if (clRoar > 4 && (tickCount % 2 == 0)) {
                Vec3 b = brainPart.position().add(0, 0.35, 0);
                level().addParticle(ParticleTypes.GLOW,
                        b.x + (this.random.nextDouble() - 0.5), b.y, b.z + (this.random.nextDouble() - 0.5),
                        0, 0.03, 0);
            }
        }
    }

    // ---- death: removed after 40 ticks with the poof event ----
    @Override
    protected void tickDeath() {
        // Replaces the base handling without calling it. Removal runs on the server only, and the
        // isRemoved check keeps it from repeating.
        this.deathTime++;
        if (this.deathTime >= 40 && !this.level().isClientSide() && !this.isRemoved()) {
            this.level().broadcastEntityEvent(this, (byte) 60);
            this.remove(RemovalReason.KILLED);
        }
    }

    // client-readable state
    int targetId() { return this.entityData.get(DATA_TARGET); }
    /**
     * These read synced values, so they are correct on the client as well.
     */
    boolean isHunting() { return this.entityData.get(DATA_HUNTING); }
    @Nullable OverlordLegs legs() { return legs; }
    Vec3 brainPos() { return brainPart.position(); }

    /**
     * The head may turn 20 degrees from the body, at 6 degrees a tick while hunting and 4
     * otherwise.
     */
    @Override public int getMaxHeadYRot() { return 20; }
    @Override public int getHeadRotSpeed() { return getTarget() != null ? 6 : 4; }
    @Override public int getMaxHeadXRot() { return 25; }
    /**
     * Never despawns because of distance.
     */
    @Override public boolean removeWhenFarAway(double distSqr) { return false; }
    @Override public boolean isPushable() { return false; }
    @Override protected boolean canRide(Entity vehicle) { return false; }

    @Override public void startSeenByPlayer(ServerPlayer player) {
        super.startSeenByPlayer(player);
    }
    @Override public void stopSeenByPlayer(ServerPlayer player) {
        super.stopSeenByPlayer(player);
        // A player who stops tracking the entity loses the bar; the AI step adds it back if that
        // player is still the target.
        bossEvent.removePlayer(player);
    }
    @Override public void remove(RemovalReason reason) {
        // Clears the bar from all viewers on any call to remove, including the death removal in
        // tickDeath.
        bossEvent.removeAllPlayers();
        super.remove(reason);
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        // Only base data is saved, so the target, search state, cooldowns and timers reset on
        // reload.
        super.addAdditionalSaveData(output);
    }
    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        // The bar's name was taken before any saved custom name loaded, so it is refreshed here.
        bossEvent.setName(getDisplayName());
    }

    @Override protected @Nullable SoundEvent getAmbientSound() { return ModSounds.OVERLORD_AMBIENT.get(); }
    @Override protected SoundEvent getHurtSound(DamageSource source) { return ModSounds.OVERLORD_HURT.get(); }
    @Override protected SoundEvent getDeathSound() { return ModSounds.OVERLORD_DEATH.get(); }
    /**
     * Walking makes no step sounds.
     */
    @Override protected void playStepSound(BlockPos pos, BlockState state) {}
    /**
     * The ambient sound comes at most every 160 ticks, louder than normal via getSoundVolume.
     */
    @Override public int getAmbientSoundInterval() { return 160; }
    @Override protected float getSoundVolume() { return 1.6f; }
}
