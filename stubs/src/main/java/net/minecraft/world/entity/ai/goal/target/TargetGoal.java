// Stand-in for the game's TargetGoal, so that the mod runs here: a goal that picks the mob's target and keeps it
// while the target lives and stays within follow range.
package net.minecraft.world.entity.ai.goal.target;

import java.util.EnumSet;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.Goal;

import org.jspecify.annotations.Nullable;

public abstract class TargetGoal extends Goal {
    protected final Mob mob;
    protected @Nullable LivingEntity targetMob;

    protected TargetGoal(Mob mob) {
        this.mob = mob;
        setFlags(EnumSet.of(Flag.TARGET));
    }

    @Override
    public boolean canContinueToUse() {
        LivingEntity target = mob.getTarget();
        if (target == null) target = targetMob;
        if (target == null || !target.isAlive()) return false;
        double range = mob.getAttributeValue(Attributes.FOLLOW_RANGE);
        if (mob.distanceToSqr(target) > range * range) return false;
        mob.setTarget(target);
        return true;
    }

    @Override
    public void start() { mob.setTarget(targetMob); }

    @Override
    public void stop() {
        mob.setTarget(null);
        targetMob = null;
    }
}
