// Stand-in for the game's LookAtPlayerGoal, so that the mod runs here: now and then the mob watches the nearest
// entity of a kind within range for a couple of seconds.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;

import org.jspecify.annotations.Nullable;

public class LookAtPlayerGoal extends Goal {
    protected final Mob mob;
    protected final Class<? extends LivingEntity> lookAtType;
    protected final float lookDistance;
    protected @Nullable LivingEntity lookAt;
    private int lookTime;

    public LookAtPlayerGoal(Mob mob, Class<? extends LivingEntity> lookAtType, float lookDistance) {
        this.mob = mob;
        this.lookAtType = lookAtType;
        this.lookDistance = lookDistance;
        setFlags(EnumSet.of(Flag.LOOK));
    }

    @Override
    public boolean canUse() {
        if (mob.getRandom().nextFloat() >= 0.02F) return false;
        // Unlike the game's goal, which looks at the mob's current target when it has one, this
        // stub always picks the nearest living entity of lookAtType.
        lookAt = null;
        double best = lookDistance * lookDistance;
        for (LivingEntity e : mob.level().getEntitiesOfClass(lookAtType, mob.getBoundingBox().inflate(lookDistance),
                e -> e != mob && e.isAlive())) {
            double d = mob.distanceToSqr(e);
            if (d < best) {
                best = d;
                lookAt = e;
            }
        }
        return lookAt != null;
    }

    @Override
    public boolean canContinueToUse() {
        return lookAt.isAlive() && mob.distanceToSqr(lookAt) <= lookDistance * lookDistance && lookTime > 0;
    }

    @Override public void start() { lookTime = adjustedTickDelay(40 + mob.getRandom().nextInt(40)); }

    @Override public void stop() { lookAt = null; }

    @Override
    public void tick() {
        mob.getLookControl().setLookAt(lookAt);
        lookTime--;
    }
}
