// Stand-in for the game's ItemEntity (an item lying in the world), so that the mod runs here.
package net.minecraft.world.entity.item;

import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;

public class ItemEntity extends Entity {
    private ItemStack item = ItemStack.EMPTY;
    private int pickupDelay;
    private int age;

    public ItemEntity(EntityType<? extends ItemEntity> type, Level level) {
        super(type, level);
    }

    public ItemEntity(Level level, double x, double y, double z, ItemStack item) {
        this(EntityType.ITEM, level);
        setPos(x, y, z);
        setOldPosAndRot();
        this.item = item;
    }

    public ItemStack getItem() { return item; }

    public void setItem(ItemStack item) { this.item = item; }

    public void setPickUpDelay(int ticks) { pickupDelay = ticks; }

    public void setDefaultPickUpDelay() { pickupDelay = 10; }

    public boolean hasPickUpDelay() { return pickupDelay > 0; }

    @Override protected double getDefaultGravity() { return 0.04; }

    @Override
    public void tick() {
        super.tick();
        if (pickupDelay > 0) pickupDelay--;
        Vec3 v = getDeltaMovement();
        setDeltaMovement(v.x, v.y - getGravity(), v.z);
        move(MoverType.SELF, getDeltaMovement());
        float friction = onGround() ? 0.54F : 0.98F;
        v = getDeltaMovement();
        setDeltaMovement(v.x * friction, v.y * 0.98, v.z * friction);
        if (item.isEmpty() || ++age >= 6000) discard();
    }

    @Override protected void defineSynchedData(SynchedEntityData.Builder builder) {}

    /**
     * Save data is ignored in this stub: the stack, age and pickup delay are neither written nor
     * read, while the game saves them.
     */
    @Override protected void readAdditionalSaveData(ValueInput input) {}

    @Override protected void addAdditionalSaveData(ValueOutput output) {}

    /**
     * Damage never harms a dropped item here, while in the game fire, lava and explosions destroy
     * it.
     */
    @Override public boolean hurtServer(ServerLevel level, DamageSource source, float amount) { return false; }
}
