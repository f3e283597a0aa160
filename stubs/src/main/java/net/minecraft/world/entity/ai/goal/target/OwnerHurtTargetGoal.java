// Stand-in for the game's OwnerHurtTargetGoal, so that the mod runs here: a tame animal targets what its owner hit.
package net.minecraft.world.entity.ai.goal.target;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.TamableAnimal;

public class OwnerHurtTargetGoal extends TargetGoal {
    private final TamableAnimal tameAnimal;
    private LivingEntity lastOwnerTarget;

    public OwnerHurtTargetGoal(TamableAnimal tameAnimal) {
        super(tameAnimal);
        this.tameAnimal = tameAnimal;
    }

    @Override
    public boolean canUse() {
        if (!tameAnimal.isTame() || tameAnimal.isOrderedToSit()) return false;
        LivingEntity owner = tameAnimal.getOwner();
        if (owner == null) return false;
        targetMob = owner.getLastHurtMob();
        return targetMob != null && targetMob != lastOwnerTarget && targetMob != tameAnimal;
    }

    @Override
    public void start() {
        lastOwnerTarget = targetMob;
        super.start();
    }
}
