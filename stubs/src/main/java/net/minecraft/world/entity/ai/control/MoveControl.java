// Stand-in for the game's MoveControl, so that the mod runs here: a wanted position that the mob turns toward and
// walks to at its speed, jumping when the spot is higher than it can step.
package net.minecraft.world.entity.ai.control;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;

public class MoveControl {
    protected final Mob mob;
    protected double wantedX;
    protected double wantedY;
    protected double wantedZ;
    protected double speedModifier;
    protected Operation operation = Operation.WAIT;

    public MoveControl(Mob mob) { this.mob = mob; }

    public boolean hasWanted() { return operation == Operation.MOVE_TO; }

    public double getSpeedModifier() { return speedModifier; }

    public double getWantedX() { return wantedX; }

    public double getWantedY() { return wantedY; }

    public double getWantedZ() { return wantedZ; }

    public void setWantedPosition(double x, double y, double z, double speed) {
        wantedX = x;
        wantedY = y;
        wantedZ = z;
        speedModifier = speed;
        operation = Operation.MOVE_TO;
    }

    public void tick() {
        if (operation != Operation.MOVE_TO) {
            mob.setZza(0.0F);
            return;
        }
        operation = Operation.WAIT;
        double dx = wantedX - mob.getX();
        double dy = wantedY - mob.getY();
        double dz = wantedZ - mob.getZ();
        if (dx * dx + dy * dy + dz * dz < 2.5E-7) {
            mob.setZza(0.0F);
            return;
        }
        float yaw = (float) (Mth.atan2(dz, dx) * Mth.RAD_TO_DEG) - 90.0F;
        mob.setYRot(rotlerp(mob.getYRot(), yaw, 90.0F));
        mob.setSpeed((float) (speedModifier * mob.getAttributeValue(Attributes.MOVEMENT_SPEED)));
        if (dy > mob.maxUpStep() && dx * dx + dz * dz < Math.max(1.0F, mob.getBbWidth() * mob.getBbWidth())) {
            mob.getJumpControl().jump();
        }
    }

    /** from turned toward to by at most max degrees. */
    protected float rotlerp(float from, float to, float max) {
        return from + Mth.clamp(Mth.wrapDegrees(to - from), -max, max);
    }

    public enum Operation { WAIT, MOVE_TO, STRAFE, JUMPING }
}
