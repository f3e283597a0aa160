// Stand-in for the game's RandomStrollGoal, so that the mod runs here: now and then the mob walks to a random spot
// up to ten blocks away.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;

import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

public class RandomStrollGoal extends Goal {
    protected final PathfinderMob mob;
    protected final double speedModifier;
    protected final int interval;
    private @Nullable Vec3 wanted;

    public RandomStrollGoal(PathfinderMob mob, double speedModifier, int interval) {
        this.mob = mob;
        this.speedModifier = speedModifier;
        this.interval = interval;
        setFlags(EnumSet.of(Flag.MOVE));
    }

    /** A spot to walk to, or null when none is found. */
    protected @Nullable Vec3 getPosition() {
        return mob.position().add(mob.getRandom().nextInt(21) - 10, mob.getRandom().nextInt(15) - 7,
                mob.getRandom().nextInt(21) - 10);
    }

    @Override
    public boolean canUse() {
        if (mob.getRandom().nextInt(interval) != 0) return false;
        wanted = getPosition();
        return wanted != null;
    }

    @Override public boolean canContinueToUse() { return !mob.getNavigation().isDone(); }

    @Override public void start() { mob.getNavigation().moveTo(wanted.x, wanted.y, wanted.z, speedModifier); }

    @Override public void stop() { mob.getNavigation().stop(); }
}
