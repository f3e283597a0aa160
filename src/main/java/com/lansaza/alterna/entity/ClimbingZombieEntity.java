/*
 * A zombie that climbs walls as a spider does: while it presses against a wall it counts as on a
 * climbable block, so its movement carries it up the face. Natural spawning follows the monster
 * rule that ModEntityEvents registers, and the Armor Overlord hunts it.
 */
package com.lansaza.alterna.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.level.Level;

public class ClimbingZombieEntity extends Zombie {
    public ClimbingZombieEntity(EntityType<? extends ClimbingZombieEntity> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Zombie.createAttributes();
    }

    @Override
    public boolean onClimbable() {
        // A wall it walked into this tick is something to climb.
        return this.horizontalCollision;
    }
}
