// Stand-in for the game's LivingEntity, so that the mod runs here: health, attributes from the registered supplier,
// hurting and death, body and head rotation, walking input, travel with gravity and drag, what it holds and wears,
// and the item it uses.
package net.minecraft.world.entity;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * Health lives only in a plain field, and defineSynchedData registers nothing, whereas the game
 * keeps health in synced entity data so that clients see it.
 */
public abstract class LivingEntity extends Entity {
    private final AttributeSupplier attributeSupplier;
    private final Map<Holder<Attribute>, AttributeInstance> attributes = new HashMap<>();
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    public final WalkAnimationState walkAnimation = new WalkAnimationState();
    private float health;
    public float yBodyRot, yBodyRotO;
    public float yHeadRot, yHeadRotO;
    public int deathTime;
    public int hurtTime;
    protected boolean dead;
    public float xxa, yya, zza;
    private float speed;
    protected boolean jumping;
    private int noJumpDelay;
    private @Nullable LivingEntity lastHurtByMob;
    private int lastHurtByMobTimestamp;
    private @Nullable LivingEntity lastHurtMob;
    protected ItemStack useItem = ItemStack.EMPTY;
    protected int useItemRemaining;
    private InteractionHand usedHand = InteractionHand.MAIN_HAND;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        this.attributeSupplier = DefaultAttributes.getSupplier(type);
        this.health = getMaxHealth();
    }

    public static AttributeSupplier.Builder createLivingAttributes() {
        return AttributeSupplier.builder().add(Attributes.MAX_HEALTH).add(Attributes.KNOCKBACK_RESISTANCE)
                .add(Attributes.MOVEMENT_SPEED).add(Attributes.ARMOR).add(Attributes.ARMOR_TOUGHNESS)
                .add(Attributes.STEP_HEIGHT);
    }

    // --- attributes and health ---

    public @Nullable AttributeInstance getAttribute(Holder<Attribute> attribute) {
        if (!attributeSupplier.hasAttribute(attribute)) return null;
        return attributes.computeIfAbsent(attribute, a -> new AttributeInstance(a, attributeSupplier.getBaseValue(a)));
    }

    public double getAttributeValue(Holder<Attribute> attribute) {
        AttributeInstance instance = getAttribute(attribute);
        if (instance == null) throw new IllegalArgumentException("Can't find attribute " + attribute.value());
        return instance.getValue();
    }

    public float getHealth() { return health; }

    public void setHealth(float health) { this.health = Mth.clamp(health, 0.0F, getMaxHealth()); }

    public float getMaxHealth() { return (float) getAttributeValue(Attributes.MAX_HEALTH); }

    public void heal(float amount) {
        if (health > 0) setHealth(health + amount);
    }

    public boolean isDeadOrDying() { return health <= 0; }

    @Override public boolean isAlive() { return !isRemoved() && health > 0; }

    @Override public float maxUpStep() {
        AttributeInstance step = getAttribute(Attributes.STEP_HEIGHT);
        return step == null ? 0.6F : (float) step.getValue();
    }

    @Override protected double getDefaultGravity() { return 0.08; }

    public boolean isBaby() { return false; }

    public float getAgeScale() { return isBaby() ? 0.5F : 1.0F; }

    public EntityDimensions getDefaultDimensions(Pose pose) { return getType().getDimensions().scale(getAgeScale()); }

    @Override public EntityDimensions getDimensions(Pose pose) { return getDefaultDimensions(pose); }

    // --- rotation ---

    @Override public float getYHeadRot() { return yHeadRot; }

    @Override public void setYHeadRot(float yHeadRot) { this.yHeadRot = yHeadRot; }

    public void setYBodyRot(float yBodyRot) { this.yBodyRot = yBodyRot; }

    /** The body turns toward the target yaw and is never more than 75 degrees from the head. */
    protected void tickHeadTurn(float yBodyRotTarget) {
        yBodyRot += Mth.wrapDegrees(yBodyRotTarget - yBodyRot) * 0.3F;
        float head = Mth.wrapDegrees(yHeadRot - yBodyRot);
        if (Math.abs(head) > 75.0F) yBodyRot += head - Math.signum(head) * 75.0F;
    }

    // --- ticking ---

    @Override
    public void baseTick() {
        super.baseTick();
        yBodyRotO = yBodyRot;
        yHeadRotO = yHeadRot;
        if (hurtTime > 0) hurtTime--;
        if (isDeadOrDying()) tickDeath();
    }

    @Override
    public void tick() {
        super.tick();
        updatingUsingItem();
        aiStep();
        tickHeadTurn(getYRot());
    }

    protected void tickDeath() {
        deathTime++;
        if (deathTime >= 20 && !level().isClientSide() && !isRemoved()) {
            level().broadcastEntityEvent(this, (byte) 60);
            remove(RemovalReason.KILLED);
        }
    }

    public void aiStep() {
        if (noJumpDelay > 0) noJumpDelay--;
        if (level().isClientSide()) applyInterpolation();
        // A dying entity runs no AI and takes no steering input.
        if (isDeadOrDying()) {
            jumping = false;
            xxa = 0;
            zza = 0;
        } else if (!level().isClientSide()) {
            serverAiStep();
        }
        if (jumping) {
            if (isInWater() || isInLava()) {
                addDeltaMovement(new Vec3(0, 0.04, 0));
            } else if (onGround() && noJumpDelay == 0) {
                jumpFromGround();
                noJumpDelay = 10;
            }
        }
        xxa *= 0.98F;
        zza *= 0.98F;
        travel(new Vec3(xxa, yya, zza));
        pushEntities();
    }

    protected void serverAiStep() {}

    /**
     * Every jump sets 0.42 upward, where the game scales the jump by the jump-strength attribute
     * and the block underfoot and adds a boost when sprinting.
     */
    protected void jumpFromGround() {
        Vec3 v = getDeltaMovement();
        setDeltaMovement(v.x, 0.42, v.z);
    }

    public void setJumping(boolean jumping) { this.jumping = jumping; }

    /** Walks (or swims) by the input: ground friction when standing, air drag otherwise, then gravity. */
    public void travel(Vec3 input) {
        if (isInWater()) {
            moveRelative(0.02F, input);
            move(MoverType.SELF, getDeltaMovement());
            Vec3 v = getDeltaMovement().scale(0.8);
            setDeltaMovement(v.x, v.y - getGravity() / 4.0, v.z);
            return;
        }
        // Ground friction and walking speed ignore the block underfoot here, whereas the game
        // takes the block's slipperiness into the friction and scales the walking speed by it.
        float friction = onGround() ? 0.546F : 0.91F;
        moveRelative(onGround() ? getSpeed() : 0.02F, input);
        if (onClimbable()) {
            Vec3 v = getDeltaMovement();
            setDeltaMovement(v.x, Math.max(v.y, -0.15), v.z);
        }
        move(MoverType.SELF, getDeltaMovement());
        Vec3 v = getDeltaMovement();
        if ((horizontalCollision || jumping) && onClimbable()) v = new Vec3(v.x, 0.2, v.z);
        setDeltaMovement(v.x * friction, (v.y - getGravity()) * 0.98, v.z * friction);
        calculateEntityAnimation(false);
    }

    /** Whether the entity can climb where it is. */
    public boolean onClimbable() { return false; }

    public float getSpeed() { return speed; }

    public void setSpeed(float speed) { this.speed = speed; }

    public void setXxa(float v) { xxa = v; }

    public void setYya(float v) { yya = v; }

    public void setZza(float v) { zza = v; }

    protected void pushEntities() {
        for (Entity e : level().getEntities(this, getBoundingBox(), EntitySelector.pushableBy(this))) push(e);
    }

    @Override public boolean isPushable() { return isAlive() && !isSpectator(); }

    /** A living entity can be picked by a look or a ray while it is in the level. */
    @Override public boolean isPickable() { return !isRemoved(); }

    public void calculateEntityAnimation(boolean includeHeight) {
        double dx = getX() - xo;
        double dy = includeHeight ? getY() - yo : 0;
        double dz = getZ() - zo;
        walkAnimation.update(Math.min((float) Math.sqrt(dx * dx + dy * dy + dz * dz) * 4.0F, 1.0F), 0.4F);
    }

    // --- damage ---

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        if (isInvulnerableTo(level, source) || isDeadOrDying() || amount <= 0) return false;
        if (source.getEntity() instanceof LivingEntity attacker) setLastHurtByMob(attacker);
        // Health drops by the full amount, unlike the game, which first lessens damage by armour,
        // effects and absorption and ignores weaker hits during the invulnerability ticks after a
        // hit.
        setHealth(getHealth() - amount);
        hurtTime = 10;
        if (isDeadOrDying()) {
            SoundEvent death = getDeathSound();
            if (death != null) playSound(death, getSoundVolume(), getVoicePitch());
            die(source);
        } else {
            SoundEvent hurt = getHurtSound(source);
            if (hurt != null) playSound(hurt, getSoundVolume(), getVoicePitch());
        }
        return true;
    }

    public void die(DamageSource source) {
        if (dead) return;
        dead = true;
        if (source.getEntity() instanceof LivingEntity killer && level() instanceof ServerLevel server) {
            killer.killedEntity(server, this, source);
        }
        if (level() instanceof ServerLevel server) dropAllDeathLoot(server, source);
        level().broadcastEntityEvent(this, (byte) 3);
    }

    protected void dropAllDeathLoot(ServerLevel level, DamageSource source) {}

    @Override
    public void handleEntityEvent(byte id) {
        // 60: the poof of a body that is removed after dying.
        if (id == 60) {
            for (int i = 0; i < 20; i++) {
                level().addParticle(ParticleTypes.POOF, getX() + (random.nextDouble() - 0.5) * getBbWidth(),
                        getY() + random.nextDouble() * getBbHeight(), getZ() + (random.nextDouble() - 0.5) * getBbWidth(),
                        0, 0.02, 0);
            }
        }
    }

    public boolean killedEntity(ServerLevel level, LivingEntity entity, DamageSource source) { return true; }

    public void knockback(double strength, double x, double z) {
        strength *= 1.0 - getAttributeValue(Attributes.KNOCKBACK_RESISTANCE);
        if (strength <= 0) return;
        Vec3 v = getDeltaMovement();
        Vec3 push = new Vec3(x, 0, z).normalize().scale(strength);
        setDeltaMovement(v.x / 2 - push.x, onGround() ? Math.min(0.4, v.y / 2 + strength) : v.y, v.z / 2 - push.z);
    }

    @Override
    public boolean causeFallDamage(double fallDistance, float multiplier, DamageSource source) {
        // The safe fall distance is fixed at 3 blocks here, where the game reads it, and the
        // damage multiplier, from the safe-fall-distance and fall-damage-multiplier attributes.
        int damage = (int) Math.ceil((fallDistance - 3.0) * multiplier);
        if (damage <= 0) return false;
        if (level() instanceof ServerLevel server) hurtServer(server, source, damage);
        return true;
    }

    public void setLastHurtByMob(@Nullable LivingEntity mob) {
        lastHurtByMob = mob;
        lastHurtByMobTimestamp = tickCount;
    }

    public @Nullable LivingEntity getLastHurtByMob() { return lastHurtByMob; }

    public int getLastHurtByMobTimestamp() { return lastHurtByMobTimestamp; }

    public void setLastHurtMob(@Nullable LivingEntity mob) { lastHurtMob = mob; }

    public @Nullable LivingEntity getLastHurtMob() { return lastHurtMob; }

    /** No block stands between the two pairs of eyes. */
    public boolean hasLineOfSight(Entity other) {
        if (other.level() != level()) return false;
        Vec3 from = getEyePosition();
        Vec3 to = other.getEyePosition();
        if (from.distanceTo(to) > 128.0) return false;
        return level().clip(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this))
                .getType() == HitResult.Type.MISS;
    }

    protected @Nullable SoundEvent getHurtSound(DamageSource source) { return null; }

    protected @Nullable SoundEvent getDeathSound() { return null; }

    protected float getSoundVolume() { return 1.0F; }

    public float getVoicePitch() {
        return (random.nextFloat() - random.nextFloat()) * 0.2F + (isBaby() ? 1.5F : 1.0F);
    }

    // --- equipment and item use ---

    public ItemStack getItemBySlot(EquipmentSlot slot) { return equipment.getOrDefault(slot, ItemStack.EMPTY); }

    public void setItemSlot(EquipmentSlot slot, ItemStack stack) { equipment.put(slot, stack); }

    public ItemStack getMainHandItem() { return getItemBySlot(EquipmentSlot.MAINHAND); }

    public ItemStack getItemInHand(InteractionHand hand) {
        return getItemBySlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
    }

    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        setItemSlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND, stack);
    }

    /** The armour points of what it wears. */
    public int getArmorValue() {
        int armor = (int) getAttributeValue(Attributes.ARMOR);
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            ItemStack worn = getItemBySlot(slot);
            if (worn.getItem().getEquipmentSlot() == slot) armor += worn.getItem().getDefense();
        }
        return armor;
    }

    public void startUsingItem(InteractionHand hand) {
        ItemStack stack = getItemInHand(hand);
        if (stack.isEmpty() || isUsingItem()) return;
        useItem = stack;
        useItemRemaining = stack.getUseDuration(this);
        usedHand = hand;
    }

    protected void updatingUsingItem() {
        if (!isUsingItem()) return;
        if (getItemInHand(usedHand) != useItem) {
            stopUsingItem();
            return;
        }
        useItem.getItem().onUseTick(level(), this, useItem, useItemRemaining);
        if (--useItemRemaining <= 0) stopUsingItem();
    }

    /** Lets go of the item in use: the item hears onStopUsing. */
    public void stopUsingItem() {
        if (!useItem.isEmpty()) useItem.getItem().onStopUsing(useItem, this, useItemRemaining);
        useItem = ItemStack.EMPTY;
        useItemRemaining = 0;
    }

    /** The player lets go of the use button: the item hears releaseUsing, then onStopUsing. */
    public void releaseUsingItem() {
        if (!useItem.isEmpty()) useItem.getItem().releaseUsing(useItem, level(), this, useItemRemaining);
        stopUsingItem();
    }

    public boolean isUsingItem() { return !useItem.isEmpty(); }

    public ItemStack getUseItem() { return useItem; }

    public InteractionHand getUsedItemHand() { return usedHand; }

    public int getUseItemRemainingTicks() { return useItemRemaining; }

    // --- saving ---

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {}

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        output.putFloat("Health", health);
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        health = input.getFloatOr("Health", getMaxHealth());
    }
}
