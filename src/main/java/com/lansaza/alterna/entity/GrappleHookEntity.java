/*
 * The hook fired by the Overlord's Grapple. It leaves the owner's eyes along the look direction,
 * flies in a straight line and, on striking a block, stops there and becomes anchored. The
 * owner's entity id and the anchored flag are synced, since the pull runs on the owner's client,
 * which finds the owner by that id in its own level. A hook whose owner is gone
 * or more than 44 blocks away (beyond GrappleItem.findHook's reach) is discarded.
 */
package com.lansaza.alterna.entity;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

public class GrappleHookEntity extends Entity {
    private static final EntityDataAccessor<Boolean> DATA_ANCHORED =
            SynchedEntityData.defineId(GrappleHookEntity.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Integer> DATA_OWNER =
            SynchedEntityData.defineId(GrappleHookEntity.class, EntityDataSerializers.INT);
    /** Blocks flown per tick. */
    private static final double SPEED = 2.0;
    private static final double MAX_RANGE = 44.0;

    public GrappleHookEntity(EntityType<? extends GrappleHookEntity> type, Level level) {
        super(type, level);
    }

    public GrappleHookEntity(Level level, Player player) {
        this(ModEntities.GRAPPLE_HOOK.get(), level);
        this.entityData.set(DATA_OWNER, player.getId());
        Vec3 eye = player.getEyePosition();
        this.snapTo(eye.x, eye.y, eye.z, player.getYRot(), player.getXRot());
        this.setDeltaMovement(player.getLookAngle().scale(SPEED));
    }

    public @Nullable Player getOwner() {
        return level().getEntity(this.entityData.get(DATA_OWNER)) instanceof Player player ? player : null;
    }

    public boolean isAnchored() {
        return this.entityData.get(DATA_ANCHORED);
    }

    @Override
    public void tick() {
        super.tick();
        Player owner = getOwner();
        if (!level().isClientSide() && (owner == null || !owner.isAlive() || distanceTo(owner) > MAX_RANGE)) {
            discard();
            return;
        }
        if (isAnchored()) return;
        // Flies along its motion and stops at the first block in the way.
        Vec3 from = position();
        Vec3 to = from.add(getDeltaMovement());
        BlockHitResult hit = level().clip(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
        if (hit.getType() == HitResult.Type.BLOCK) {
            setPos(hit.getLocation());
            setDeltaMovement(Vec3.ZERO);
            this.entityData.set(DATA_ANCHORED, true);
        } else {
            setPos(to);
        }
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(DATA_ANCHORED, false);
        builder.define(DATA_OWNER, -1);
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        return false;
    }

    @Override
    public boolean shouldBeSaved() {
        // A hook belongs to one use of the grapple and is never saved.
        return false;
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
    }
}
