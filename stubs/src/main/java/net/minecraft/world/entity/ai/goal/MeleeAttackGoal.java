// Stand-in for the game's MeleeAttackGoal, so that the mod runs here: the mob runs at its target and hits it when in
// reach, once a second.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;

public class MeleeAttackGoal extends Goal {
    protected final PathfinderMob mob;
    private final double speedModifier;
    private final boolean followingTargetEvenIfNotSeen;
    private int ticksUntilNextPathRecalculation;
    private int ticksUntilNextAttack;

    public MeleeAttackGoal(PathfinderMob mob, double speedModifier, boolean followingTargetEvenIfNotSeen) {
        this.mob = mob;
        this.speedModifier = speedModifier;
        this.followingTargetEvenIfNotSeen = followingTargetEvenIfNotSeen;
        setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    @Override
    public boolean canUse() {
        LivingEntity target = mob.getTarget();
        return target != null && target.isAlive();
    }

    @Override
    public boolean canContinueToUse() {
        LivingEntity target = mob.getTarget();
        return target != null && target.isAlive() && (followingTargetEvenIfNotSeen || !mob.getNavigation().isDone());
    }

    @Override
    public void start() {
        // Unlike the game's goal, start here does not mark the mob as aggressive.
        mob.getNavigation().moveTo(mob.getTarget(), speedModifier);
        ticksUntilNextPathRecalculation = 0;
        ticksUntilNextAttack = 0;
    }

    @Override
    public void stop() { mob.getNavigation().stop(); }

    @Override
    public void tick() {
        LivingEntity target = mob.getTarget();
        if (target == null) return;
        mob.getLookControl().setLookAt(target, 30.0F, 30.0F);
        if (--ticksUntilNextPathRecalculation <= 0) {
            ticksUntilNextPathRecalculation = 4 + mob.getRandom().nextInt(7);
            mob.getNavigation().moveTo(target, speedModifier);
        }
        if (ticksUntilNextAttack > 0) ticksUntilNextAttack--;
        if (ticksUntilNextAttack <= 0 && mob.isWithinMeleeAttackRange(target)) {
            ticksUntilNextAttack = adjustedTickDelay(20);
            // Before a hit, the game's goal also needs line of sight and swings the main hand.
            // This stub hits whenever the target is in reach.
            mob.doHurtTarget((ServerLevel) mob.level(), target);
        }
    }
}
