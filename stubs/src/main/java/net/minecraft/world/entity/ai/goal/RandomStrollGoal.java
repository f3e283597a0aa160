// Stand-in for the game's RandomStrollGoal, so that the mod runs here: now and then the mob walks to a random spot
// to stand on, up to ten blocks away and seven up or down.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;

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

    /** A spot to stand on, or null when none is found. */
    protected @Nullable Vec3 getPosition() {
        for (int i = 0; i < 10; i++) {
            BlockPos column = mob.blockPosition().offset(mob.getRandom().nextInt(21) - 10, 7,
                    mob.getRandom().nextInt(21) - 10);
            for (int dy = 0; dy <= 14; dy++) {
                BlockPos p = column.below(dy);
                if (mob.level().getBlockState(p).getCollisionShape(mob.level(), p).isEmpty()
                        && mob.level().getBlockState(p.below()).isFaceSturdy(mob.level(), p.below(), Direction.UP)) {
                    return Vec3.atBottomCenterOf(p);
                }
            }
        }
        return null;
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
