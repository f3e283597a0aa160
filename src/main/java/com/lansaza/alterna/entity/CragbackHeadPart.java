/*
 * A hitbox entity bound to a CragbackEntity that holds no state of its own. It defines no synced
 * data, reads and writes nothing, counts as equal to its parent in is(), and throws if asked for a
 * spawn packet.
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
 * Detached head hitbox for {@link CragbackEntity}.
 *
 * <p>Hits and pick results on this part are passed on to the parent; the
 * part is half size while the parent is a baby and is never saved.
 */
public class CragbackHeadPart extends PartEntity<CragbackEntity> {
    /**
     * Full-size dimensions. The field is still null while the Entity superclass constructor runs,
     * and getDimensions guards against that.
     */
    private final EntityDimensions size;

    public CragbackHeadPart(CragbackEntity parent, float width, float height) {
        super(parent);
        this.size = EntityDimensions.scalable(width, height);
        // Recomputes the box now that size is set, since the one built during super construction
        // used the default dimensions.
        this.refreshDimensions();
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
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
        return getParent().getPickResult();
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        // Damage is dropped if this part is invulnerable to the source. Otherwise the parent's own
        // hurtServer decides, and its result is returned.
        return !this.isInvulnerableToBase(source)
                && getParent().hurtServer(level, source, amount);
    }

    @Override
    public boolean is(Entity other) {
        // A check against either the part or its parent matches, so the two count as one entity.
        return this == other || getParent() == other;
    }

    @Override
    public Packet<ClientGamePacketListener> getAddEntityPacket(ServerEntity serverEntity) {
        throw new UnsupportedOperationException();
    }

    @Override
    public EntityDimensions getDimensions(Pose pose) {
        // Called from the Entity constructor before size is assigned.
        if (size == null) {
            return super.getDimensions(pose);
        }

        // For example, a part built as 1.0 by 1.0 reports 0.5 by 0.5 while the parent is a baby.
        // The check runs on each call, so the new size shows up whenever dimensions are next
        // refreshed.
        return getParent().isBaby() ? size.scale(0.5F) : size;
    }

    @Override
    public boolean shouldBeSaved() {
        return false;
    }
}
