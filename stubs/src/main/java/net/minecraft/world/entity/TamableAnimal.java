// Stand-in for the game's TamableAnimal, so that the mod runs here: an owner, sitting when ordered, and teleporting
// back to an owner who is far away.
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.jspecify.annotations.Nullable;

public abstract class TamableAnimal extends Animal {
    private @Nullable UUID ownerUUID;
    private boolean tame;
    private boolean orderedToSit;
    private boolean inSittingPose;

    protected TamableAnimal(EntityType<? extends TamableAnimal> type, Level level) {
        super(type, level);
    }

    public void tame(Player player) {
        tame = true;
        // Sets only the flag and owner; the game also triggers the tame-animal advancement for a
        // server player.
        ownerUUID = player.getUUID();
    }

    public boolean isTame() { return tame; }

    public @Nullable LivingEntity getOwner() {
        // Only a player in this level can be found as owner here; the game can also resolve other
        // living entities.
        return ownerUUID == null ? null : level().getPlayerByUUID(ownerUUID);
    }

    public boolean isOwnedBy(LivingEntity entity) { return entity.getUUID().equals(ownerUUID); }

    public boolean isOrderedToSit() { return orderedToSit; }

    public void setOrderedToSit(boolean sit) { orderedToSit = sit; }

    public boolean isInSittingPose() { return inSittingPose; }

    public void setInSittingPose(boolean sitting) { inSittingPose = sitting; }

    /** The owner is 12 or more blocks away. */
    public boolean shouldTryTeleportToOwner() {
        LivingEntity owner = getOwner();
        return owner != null && distanceToSqr(owner) >= 144.0;
    }

    public boolean unableToMoveToOwner() {
        LivingEntity owner = getOwner();
        return isOrderedToSit() || isPassenger() || isLeashed() || owner != null && owner.isSpectator();
    }

    protected boolean canFlyToOwner() { return false; }

    /** Tries spots up to three blocks around the owner and moves to the first free one it can stand (or fly) at. */
    public void tryToTeleportToOwner() {
        LivingEntity owner = getOwner();
        if (owner == null) return;
        BlockPos at = owner.blockPosition();
        for (int i = 0; i < 10; i++) {
            BlockPos p = at.offset(random.nextInt(7) - 3, random.nextInt(3) - 1, random.nextInt(7) - 3);
            if (Math.abs(p.getX() - at.getX()) < 2 && Math.abs(p.getZ() - at.getZ()) < 2) continue;
            boolean free = level().getBlockState(p).getCollisionShape(level(), p).isEmpty()
                    && level().getBlockState(p.above()).getCollisionShape(level(), p.above()).isEmpty();
            boolean footing = canFlyToOwner()
                    || level().getBlockState(p.below()).isFaceSturdy(level(), p.below(), net.minecraft.core.Direction.UP);
            if (free && footing) {
                snapTo(p.getX() + 0.5, p.getY(), p.getZ() + 0.5, getYRot(), getXRot());
                navigation.stop();
                return;
            }
        }
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        output.putBoolean("Sitting", orderedToSit);
        output.putBoolean("Tame", tame);
        if (ownerUUID != null) output.putString("Owner", ownerUUID.toString());
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        orderedToSit = input.getBooleanOr("Sitting", false);
        inSittingPose = orderedToSit;
        tame = input.getBooleanOr("Tame", false);
        String owner = input.getStringOr("Owner", "");
        ownerUUID = owner.isEmpty() ? null : UUID.fromString(owner);
    }
}
