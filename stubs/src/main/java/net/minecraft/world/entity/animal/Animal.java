// Stand-in for the game's Animal, so that the mod runs here: fed its food it falls in love, two in love breed, and a
// baby fed its food grows.
package net.minecraft.world.entity.animal;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class Animal extends AgeableMob {
    private int inLove;

    protected Animal(EntityType<? extends Animal> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder createAnimalAttributes() {
        return Mob.createMobAttributes();
    }

    public abstract boolean isFood(ItemStack stack);

    @Override
    protected InteractionResult mobInteract(Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        if (!isFood(stack)) return super.mobInteract(player, hand);
        if (!level().isClientSide() && getAge() == 0 && !isInLove()) {
            stack.consume(1, player);
            setInLove(player);
            return InteractionResult.SUCCESS;
        }
        if (isBaby()) {
            stack.consume(1, player);
            ageUp((int) (-getAge() / 20 * 0.1F));
            return InteractionResult.SUCCESS;
        }
        return InteractionResult.PASS;
    }

    public void setInLove(Player player) {
        inLove = 600;
        level().broadcastEntityEvent(this, (byte) 18);
    }

    public boolean isInLove() { return inLove > 0; }

    public void resetLove() { inLove = 0; }

    public boolean canMate(Animal other) {
        return other != this && other.getClass() == getClass() && isInLove() && other.isInLove();
    }

    /** Makes the offspring of the two, places it here and adds it to the level. */
    public void spawnChildFromBreeding(ServerLevel level, Animal partner) {
        AgeableMob child = getBreedOffspring(level, partner);
        if (child == null) return;
        child.setBaby(true);
        child.snapTo(getX(), getY(), getZ(), 0.0F, 0.0F);
        finalizeSpawnChildFromBreeding(level, partner, child);
        level.addFreshEntityWithPassengers(child);
    }

    /** Both parents rest from breeding for 6000 ticks and are no longer in love. */
    public void finalizeSpawnChildFromBreeding(ServerLevel level, Animal partner, AgeableMob child) {
        setAge(6000);
        partner.setAge(6000);
        resetLove();
        partner.resetLove();
        level.broadcastEntityEvent(this, (byte) 18);
    }

    @Override
    public void aiStep() {
        super.aiStep();
        if (getAge() != 0) inLove = 0;
        if (inLove > 0) inLove--;
    }

    @Override
    public int getAmbientSoundInterval() { return 120; }
}
