/*
 * Hitbox entities attached to an ArmorOverlordEntity that route hits on their box to the owner.
 * Each part is built with a zone and a fixed width and height; hurtServer hands the damage and
 * zone to the owner's hurtZone, while picking and identity checks defer to the owner. Parts have
 * no synced data, no save data and no spawn packet of their own.
 */
package com.lansaza.alterna.entity;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerEntity;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.neoforged.neoforge.entity.PartEntity;

import org.jspecify.annotations.Nullable;

/**
 * One independently-targetable zone of a {@link ArmorOverlordEntity}: the body,
 * the cap, the brain, or a leg. Forwards its damage to the owner's
 * {@link ArmorOverlordEntity#hurtZone} together with the zone that was hit.
 */
public class OverlordPart extends PartEntity<ArmorOverlordEntity> {
    /** The region of the boss a part covers. */
    public enum Zone { BODY, CAP, BRAIN, LEG }

    /**
     * Fixed at construction and passed with every hit so the owner can treat zones differently.
     */
    public final Zone zone;

    private final EntityDimensions size;

    public OverlordPart(ArmorOverlordEntity parent, Zone zone, float width, float height) {
        super(parent);
        this.zone = zone;
        // Scalable, so the part's size follows any entity scale applied to it.
        this.size = EntityDimensions.scalable(width, height);
        // Applies size now that it is assigned; the earlier call from the super constructor saw
        // null.
        refreshDimensions();
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        // Parts carry no synced data of their own.
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
    }

    @Override
    public boolean isPickable() {
        return true;
    }

    @Override
    public @Nullable ItemStack getPickResult() {
        return this.getParent().getPickResult();
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        // The part's own base invulnerability is checked before anything reaches the owner.
        if (this.isInvulnerableToBase(source)) {
            return false;
        }
        // The owner's result is returned, so the hit counts only if the owner accepts it.
        return this.getParent().hurtZone(level, source, amount, this.zone);
    }

    /** A part counts as the same entity as its owner. */
    @Override
    public boolean is(Entity entity) {
        // True for this part or its owner, so code comparing entities treats a hit part as the
        // owner.
        return this == entity || this.getParent() == entity;
    }

    @Override
    public Packet<ClientGamePacketListener> getAddEntityPacket(ServerEntity serverEntity) {
        // Parts have no spawn packet of their own.
        throw new UnsupportedOperationException();
    }

    @Override
    public EntityDimensions getDimensions(Pose pose) {
        // super's constructor calls this before `size` is assigned.
        return this.size == null ? super.getDimensions(pose) : this.size;
    }

    @Override
    public boolean shouldBeSaved() {
        // Parts are never saved on their own.
        return false;
    }
}
