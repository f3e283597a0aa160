// Stand-in for the game's BreedGoal, so that the mod runs here: an animal in love walks to a partner in love and,
// after three seconds together, they breed.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.animal.Animal;

import org.jspecify.annotations.Nullable;

public class BreedGoal extends Goal {
    protected final Animal animal;
    private final double speedModifier;
    protected @Nullable Animal partner;
    private int loveTime;

    public BreedGoal(Animal animal, double speedModifier) {
        this.animal = animal;
        this.speedModifier = speedModifier;
        setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    @Override
    public boolean canUse() {
        if (!animal.isInLove()) return false;
        partner = null;
        double best = Double.MAX_VALUE;
        // Any mate inside the box counts here, while the game's goal also caps the distance at
        // eight blocks.
        for (Animal a : animal.level().getEntitiesOfClass(animal.getClass(), animal.getBoundingBox().inflate(8.0),
                a -> a != animal && animal.canMate(a))) {
            double d = animal.distanceToSqr(a);
            if (d < best) {
                best = d;
                partner = a;
            }
        }
        return partner != null;
    }

    @Override
    public boolean canContinueToUse() { return partner.isAlive() && partner.isInLove() && loveTime < 60; }

    @Override public void stop() {
        partner = null;
        loveTime = 0;
    }

    @Override
    public void tick() {
        animal.getLookControl().setLookAt(partner, 10.0F, animal.getMaxHeadXRot());
        animal.getNavigation().moveTo(partner, speedModifier);
        loveTime++;
        if (loveTime >= adjustedTickDelay(60) && animal.distanceToSqr(partner) < 9.0) {
            animal.spawnChildFromBreeding((ServerLevel) animal.level(), partner);
        }
    }
}
