/*
 * Replaces the base move-to handling for a cragback and leaves every other operation to the
 * superclass. Each MOVE_TO tick uses up the request, aims at the wanted point, and bends that aim
 * away from cragbacks ahead within 3.5 blocks. It then turns toward the aim at a capped rate and
 * sets a forward speed that drops for sharp turns and for crowding straight ahead.
 */
package com.lansaza.alterna.entity;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.MoveControl;
import net.minecraft.world.phys.Vec3;

/**
 * Steering for the Cragback: turns slowly (faster while charging), steers
 * around other cragbacks ahead of it and slows down when they are close.
 */
public class CragbackMoveControl extends MoveControl {
    private final CragbackEntity cragback;

    public CragbackMoveControl(CragbackEntity mob) {
        super(mob);
        this.cragback = mob;
    }

    @Override
    public void tick() {
        if (this.operation != MoveControl.Operation.MOVE_TO) {
            super.tick();
            return;
        }

        // Switching to WAIT means movement continues only if a new MOVE_TO arrives.
        this.operation = MoveControl.Operation.WAIT;

        double dx = this.wantedX - this.mob.getX();
        double dz = this.wantedZ - this.mob.getZ();
        double dy = this.wantedY - this.mob.getY();

        // When essentially at the wanted point, forward input is zeroed and nothing else changes.
        if (dx * dx + dy * dy + dz * dz < 2.5000003E-7) {
            this.mob.setZza(0.0F);
            return;
        }

        float yaw = this.mob.getYRot();
        // Yaw 0 faces +z, hence the 90-degree shift from atan2's angle.
        float targetYaw = (float) (Mth.atan2(dz, dx) * Mth.RAD_TO_DEG) - 90.0F;
        float crowd = 1.0F;
        float avoid = 0.0F;

        Vec3 fwd = Vec3.directionFromRotation(0.0F, yaw);
        for (CragbackEntity other : this.mob.level().getEntitiesOfClass(
                CragbackEntity.class, this.mob.getBoundingBox().inflate(3.5), e -> e != this.mob && e.isAlive())) {
            Vec3 to = other.position().subtract(this.mob.position()).multiply(1.0, 0.0, 1.0);
            double d = to.length();
            if (d < 0.001) {
                continue;
            }

            Vec3 dir = to.scale(1.0 / d);
            // Both vectors are unit length, so only cragbacks within about 78 degrees of straight
            // ahead (dot above 0.2) count.
            double ahead = dir.dot(fwd);
            if (ahead < 0.2) {
                continue;
            }

            // Centre distance minus half of both widths, roughly the edge-to-edge gap.
            double gap = d - (this.mob.getBbWidth() + other.getBbWidth()) * 0.5;
            // Steer around the obstacle's side (cross sign decides left or right).
            double cross = fwd.x * dir.z - fwd.z * dir.x;
            // The push grows by 18 degrees per block of gap under 2.5, capped at 50, and is scaled
            // by how directly ahead the other is. A gap of 1 dead ahead gives 27 degrees.
            float push = (float) Mth.clamp((2.5 - gap) * 18.0, 0.0, 50.0) * (float) ahead;
            avoid += cross > 0.0 ? -push : push;

            // Slow down when another cragback is close straight ahead.
            if (ahead > 0.7) {
                // Within about 45 degrees of ahead, the speed factor becomes gap/2. A gap of 1
                // halves speed, and the floor applied below keeps at least 5%.
                crowd = Math.min(crowd, (float) Mth.clamp(gap / 2.0, 0.0, 1.0));
            }
        }

        // Total avoidance is limited to 70 degrees either side.
        targetYaw += Mth.clamp(avoid, -70.0F, 70.0F);

        float turnRate = cragback.isCharging() ? 9.0F : 5.0F;
        float diff = Mth.wrapDegrees(targetYaw - yaw);
        // rotlerp turns by at most turnRate degrees this tick.
        this.mob.setYRot(this.rotlerp(yaw, targetYaw, turnRate));

        // Speed scales with the cosine of the remaining turn, floored at 0.25. A turn of 60
        // degrees still to go gives half speed.
        float turning = (float) Mth.clamp(Math.cos(diff * Mth.DEG_TO_RAD), 0.25, 1.0);
        float speed = (float) (this.speedModifier * this.mob.getAttributeValue(Attributes.MOVEMENT_SPEED));
        this.mob.setSpeed(speed * turning * Math.max(crowd, 0.05F));
    }
}
