// Stand-in for the game's PathNavigation, so that the mod runs here. Navigation heads straight for its target: each
// tick it hands the target to the move control, until the mob is there or has made no headway for a while.
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

public abstract class PathNavigation {
    private static final int STUCK_TICKS = 60;

    protected final Mob mob;
    protected final Level level;
    private @Nullable Vec3 target;
    private double speedModifier;
    private boolean canFloat;
    private boolean canOpenDoors;
    private Vec3 lastProgressPos = Vec3.ZERO;
    private int ticksWithoutProgress;

    protected PathNavigation(Mob mob, Level level) {
        this.mob = mob;
        this.level = level;
    }

    public boolean moveTo(double x, double y, double z, double speed) {
        target = new Vec3(x, y, z);
        speedModifier = speed;
        lastProgressPos = mob.position();
        ticksWithoutProgress = 0;
        return true;
    }

    public boolean moveTo(Entity entity, double speed) {
        return moveTo(entity.getX(), entity.getY(), entity.getZ(), speed);
    }

    public @Nullable Vec3 getTarget() { return target; }

    public boolean isDone() { return target == null; }

    public boolean isInProgress() { return target != null; }

    public void stop() { target = null; }

    public void setSpeedModifier(double speed) { speedModifier = speed; }

    public void setCanFloat(boolean canFloat) { this.canFloat = canFloat; }

    public boolean canFloat() { return canFloat; }

    public void setCanOpenDoors(boolean canOpenDoors) { this.canOpenDoors = canOpenDoors; }

    /** Whether the mob counts as arrived at the target. */
    protected abstract boolean reached(Vec3 target);

    public void tick() {
        if (target == null) return;
        if (reached(target)) {
            stop();
            return;
        }
        if (mob.position().distanceToSqr(lastProgressPos) > 0.01) {
            lastProgressPos = mob.position();
            ticksWithoutProgress = 0;
        } else if (++ticksWithoutProgress > STUCK_TICKS) {
            stop();
            return;
        }
        mob.getMoveControl().setWantedPosition(target.x, target.y, target.z, speedModifier);
    }
}
