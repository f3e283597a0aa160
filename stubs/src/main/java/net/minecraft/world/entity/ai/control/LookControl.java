// Stand-in for the game's LookControl, so that the mod runs here: the head turns toward a point it is asked to look
// at, within the given turning speeds, and otherwise back toward the body.
package net.minecraft.world.entity.ai.control;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;

public class LookControl {
    protected final Mob mob;
    protected float yMaxRotSpeed;
    protected float xMaxRotAngle;
    protected int lookAtCooldown;
    protected double wantedX;
    protected double wantedY;
    protected double wantedZ;

    public LookControl(Mob mob) { this.mob = mob; }

    public void setLookAt(Entity entity) { setLookAt(entity.getX(), entity.getEyeY(), entity.getZ()); }

    public void setLookAt(Entity entity, float yMax, float xMax) {
        setLookAt(entity.getX(), entity.getEyeY(), entity.getZ(), yMax, xMax);
    }

    public void setLookAt(double x, double y, double z) {
        setLookAt(x, y, z, mob.getHeadRotSpeed(), mob.getMaxHeadXRot());
    }

    public void setLookAt(double x, double y, double z, float yMax, float xMax) {
        wantedX = x;
        wantedY = y;
        wantedZ = z;
        yMaxRotSpeed = yMax;
        xMaxRotAngle = xMax;
        lookAtCooldown = 2;
    }

    public boolean isLookingAtTarget() { return lookAtCooldown > 0; }

    public double getWantedX() { return wantedX; }

    public double getWantedY() { return wantedY; }

    public double getWantedZ() { return wantedZ; }

    public void tick() {
        // The game first resets pitch to 0 each tick; this stub keeps the last pitch.
        if (lookAtCooldown > 0) {
            lookAtCooldown--;
            double dx = wantedX - mob.getX();
            double dy = wantedY - mob.getEyeY();
            double dz = wantedZ - mob.getZ();
            double flat = Math.sqrt(dx * dx + dz * dz);
            if (flat > 1.0E-5 || Math.abs(dy) > 1.0E-5) {
                float yaw = (float) (Mth.atan2(dz, dx) * Mth.RAD_TO_DEG) - 90.0F;
                float pitch = (float) -(Mth.atan2(dy, flat) * Mth.RAD_TO_DEG);
                mob.yHeadRot = Mth.approachDegrees(mob.yHeadRot, yaw, yMaxRotSpeed);
                mob.setXRot(Mth.approachDegrees(mob.getXRot(), pitch, xMaxRotAngle));
            }
        } else {
            mob.yHeadRot = Mth.approachDegrees(mob.yHeadRot, mob.yBodyRot, 10.0F);
        }
        // The game clamps only while navigation is under way; this stub clamps every tick.
        clampHeadRotationToBody();
    }

    protected void clampHeadRotationToBody() {
        mob.yHeadRot = Mth.rotateIfNecessary(mob.yHeadRot, mob.yBodyRot, mob.getMaxHeadYRot());
    }
}
