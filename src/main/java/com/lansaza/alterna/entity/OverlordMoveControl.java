/*
 * Drives the Overlord's walking from the wanted position held by the base MoveControl. On a
 * MOVE_TO tick it turns the yaw towards that position by a capped amount and sets forward speed
 * scaled by how well the heading already matches; other operations go to the default control.
 */
package com.lansaza.alterna.entity;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.MoveControl;

/**
 * Move control for the Overlord: turns towards the wanted position at a limited
 * rate and slows down while its heading is far off the direction of travel.
 */
public class OverlordMoveControl extends MoveControl {
    public OverlordMoveControl(ArmorOverlordEntity mob) {
        super(mob);
    }

    @Override
    public void tick() {
        if (operation != Operation.MOVE_TO) {
            super.tick();
            return;
        }
        // Consumed at once, so movement continues only while a new MOVE_TO keeps being requested.
        operation = Operation.WAIT;

        double dx = wantedX - mob.getX();
        double dz = wantedZ - mob.getZ();
        double dy = wantedY - mob.getY();
        // Practically on the wanted point: forward input is cleared and no turn is made.
        if (dx * dx + dy * dy + dz * dz < 2.5000003E-7D) {
            mob.setZza(0.0f);
            return;
        }

        float yaw = mob.getYRot();
        // Yaw that faces along (dx, dz).
        float targetYaw = (float) (Mth.atan2(dz, dx) * Mth.RAD_TO_DEG) - 90.0f;

        // Turns faster while it has a target.
        mob.setYRot(rotlerp(yaw, targetYaw, mob.getTarget() != null ? 4.5f : 3.0f));

        // Speed scales with how well the heading matches the direction of travel:
        // full speed when aligned, down to 12% when facing away.
        float diff = Mth.wrapDegrees(targetYaw - yaw);
        // A 60° gap gives cos 0.5, half speed; at about 83° or more the floor of 0.12 applies.
        float turning = (float) Mth.clamp(Math.cos(diff * Mth.DEG_TO_RAD), 0.12D, 1.0D);
        float speed = (float) (speedModifier * mob.getAttributeValue(Attributes.MOVEMENT_SPEED));
        mob.setSpeed(speed * turning);
    }
}
