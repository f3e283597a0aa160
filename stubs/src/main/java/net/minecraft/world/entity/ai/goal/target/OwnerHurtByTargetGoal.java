// Stand-in for the game's OwnerHurtByTargetGoal, so that the mod runs here: a tame animal targets whoever hurt its
// owner.
package net.minecraft.world.entity.ai.goal.target;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.TamableAnimal;

public class OwnerHurtByTargetGoal extends TargetGoal {
    private final TamableAnimal tameAnimal;
    private int timestamp = -1;

    public OwnerHurtByTargetGoal(TamableAnimal tameAnimal) {
        super(tameAnimal);
        this.tameAnimal = tameAnimal;
    }

    @Override
    public boolean canUse() {
        if (!tameAnimal.isTame() || tameAnimal.isOrderedToSit()) return false;
        LivingEntity owner = tameAnimal.getOwner();
        if (owner == null) return false;
        targetMob = owner.getLastHurtByMob();
        // The game also consults the animal's wantsToAttack; this stub only rules out the animal
        // itself.
        return targetMob != null && owner.getLastHurtByMobTimestamp() != timestamp && targetMob != tameAnimal;
    }

    @Override
    public void start() {
        timestamp = tameAnimal.getOwner().getLastHurtByMobTimestamp();
        super.start();
    }
}
