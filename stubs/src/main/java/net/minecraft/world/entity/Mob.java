// Stand-in for the game's Mob, so that the mod runs here: goal and target selectors, move/look/jump controls,
// navigation, a target, ambient sounds, melee and interaction. Server tick order: goal selectors, navigation,
// customServerAiStep, then the controls; travel follows in aiStep.
package net.minecraft.world.entity;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.JumpControl;
import net.minecraft.world.entity.ai.control.LookControl;
import net.minecraft.world.entity.ai.control.MoveControl;
import net.minecraft.world.entity.ai.goal.GoalSelector;
import net.minecraft.world.entity.ai.navigation.GroundPathNavigation;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SpawnEggItem;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.pathfinder.PathType;

import org.jspecify.annotations.Nullable;

public abstract class Mob extends LivingEntity {
    protected final GoalSelector goalSelector = new GoalSelector();
    protected final GoalSelector targetSelector = new GoalSelector();
    protected LookControl lookControl;
    protected MoveControl moveControl;
    protected JumpControl jumpControl;
    protected PathNavigation navigation;
    protected int xpReward;
    private @Nullable LivingEntity target;
    private int ambientSoundTime;
    private boolean persistenceRequired;
    private final Map<PathType, Float> pathfindingMalus = new EnumMap<>(PathType.class);
    private final Set<EquipmentSlot> guaranteedDrops = EnumSet.noneOf(EquipmentSlot.class);

    protected Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
        this.lookControl = new LookControl(this);
        this.moveControl = new MoveControl(this);
        this.jumpControl = new JumpControl(this);
        this.navigation = createNavigation(level);
        if (!level.isClientSide()) registerGoals();
    }

    public static AttributeSupplier.Builder createMobAttributes() {
        return LivingEntity.createLivingAttributes().add(Attributes.FOLLOW_RANGE, 16.0).add(Attributes.ATTACK_KNOCKBACK);
    }

    protected void registerGoals() {}

    protected PathNavigation createNavigation(Level level) { return new GroundPathNavigation(this, level); }

    public PathNavigation getNavigation() { return navigation; }

    public MoveControl getMoveControl() { return moveControl; }

    public LookControl getLookControl() { return lookControl; }

    public JumpControl getJumpControl() { return jumpControl; }

    public GoalSelector getGoalSelector() { return goalSelector; }

    public GoalSelector getTargetSelector() { return targetSelector; }

    public @Nullable LivingEntity getTarget() { return target; }

    public void setTarget(@Nullable LivingEntity target) { this.target = target; }

    @Override
    public void setSpeed(float speed) {
        super.setSpeed(speed);
        setZza(speed);
    }

    @Override
    protected void serverAiStep() {
        ServerLevel level = (ServerLevel) level();
        // The game fully ticks both selectors only on even ticks and otherwise just ticks their
        // running goals; here they tick fully every tick, and no sensing step runs first.
        targetSelector.tick();
        goalSelector.tick();
        navigation.tick();
        customServerAiStep(level);
        moveControl.tick();
        lookControl.tick();
        jumpControl.tick();
    }

    protected void customServerAiStep(ServerLevel level) {}

    @Override
    public void baseTick() {
        super.baseTick();
        if (isAlive() && random.nextInt(1000) < ambientSoundTime++) {
            ambientSoundTime = -getAmbientSoundInterval();
            SoundEvent ambient = getAmbientSound();
            if (ambient != null) playSound(ambient, getSoundVolume(), getVoicePitch());
        }
    }

    protected @Nullable SoundEvent getAmbientSound() { return null; }

    public int getAmbientSoundInterval() { return 80; }

    public int getHeadRotSpeed() { return 10; }

    public int getMaxHeadYRot() { return 75; }

    public int getMaxHeadXRot() { return 40; }

    /** Close enough to hit: the mob's box grown by 0.83 sideways meets the target's. */
    public boolean isWithinMeleeAttackRange(LivingEntity target) {
        return getBoundingBox().inflate(0.83, 0.0, 0.83).intersects(target.getBoundingBox());
    }

    public boolean doHurtTarget(ServerLevel level, Entity target) {
        float damage = (float) getAttributeValue(Attributes.ATTACK_DAMAGE);
        boolean hurt = target.hurtServer(level, damageSources().mobAttack(this), damage);
        if (hurt) {
            double knock = getAttributeValue(Attributes.ATTACK_KNOCKBACK);
            if (knock > 0 && target instanceof LivingEntity living) {
                float yaw = getYRot() * net.minecraft.util.Mth.DEG_TO_RAD;
                living.knockback(knock * 0.5, net.minecraft.util.Mth.sin(yaw), -net.minecraft.util.Mth.cos(yaw));
            }
            if (target instanceof LivingEntity living) setLastHurtMob(living);
        }
        return hurt;
    }

    /** A player uses the mob with the item in hand. */
    public InteractionResult interact(Player player, InteractionHand hand) {
        // Goes straight to mobInteract, whereas the game's Mob first handles things such as spawn
        // eggs and name tags.
        return mobInteract(player, hand);
    }

    protected InteractionResult mobInteract(Player player, InteractionHand hand) { return InteractionResult.PASS; }

    public void setPathfindingMalus(PathType type, float malus) { pathfindingMalus.put(type, malus); }

    /**
     * An unset type gives 0 here, where the game falls back to the type's own default malus.
     */
    public float getPathfindingMalus(PathType type) { return pathfindingMalus.getOrDefault(type, 0.0F); }

    public void setPersistenceRequired() { persistenceRequired = true; }

    public boolean isPersistenceRequired() { return persistenceRequired; }

    public boolean removeWhenFarAway(double distSqr) { return true; }

    /**
     * Always false in this stub, while the game's mobs can be leashed.
     */
    public boolean isLeashed() { return false; }

    /** The item in this slot drops in full when the mob dies. */
    public void setGuaranteedDrop(EquipmentSlot slot) { guaranteedDrops.add(slot); }

    @Override
    protected void dropAllDeathLoot(ServerLevel level, DamageSource source) {
        // Only guaranteed-slot items drop here; the game also rolls the loot table and drops other
        // equipment by chance.
        for (EquipmentSlot slot : guaranteedDrops) {
            ItemStack stack = getItemBySlot(slot);
            if (!stack.isEmpty()) {
                spawnAtLocation(level, stack);
                setItemSlot(slot, ItemStack.EMPTY);
            }
        }
    }

    public @Nullable SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty,
                                                 EntitySpawnReason reason, @Nullable SpawnGroupData groupData) {
        // Returns the group data untouched; the game also rolls things such as left-handedness.
        return groupData;
    }

    @Override
    public @Nullable ItemStack getPickResult() {
        SpawnEggItem egg = SpawnEggItem.byId(getType());
        return egg == null ? null : new ItemStack(egg);
    }
}
