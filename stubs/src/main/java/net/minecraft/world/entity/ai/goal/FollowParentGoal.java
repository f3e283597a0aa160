// Stand-in for the game's FollowParentGoal, so that the mod runs here: a baby keeps within a few blocks of the
// nearest adult of its kind.
package net.minecraft.world.entity.ai.goal;

import net.minecraft.world.entity.animal.Animal;

import org.jspecify.annotations.Nullable;

public class FollowParentGoal extends Goal {
    private final Animal animal;
    private final double speedModifier;
    private @Nullable Animal parent;
    private int timeToRecalcPath;

    public FollowParentGoal(Animal animal, double speedModifier) {
        this.animal = animal;
        this.speedModifier = speedModifier;
    }

    @Override
    public boolean canUse() {
        if (!animal.isBaby()) return false;
        parent = null;
        double best = Double.MAX_VALUE;
        for (Animal a : animal.level().getEntitiesOfClass(animal.getClass(), animal.getBoundingBox().inflate(8.0, 4.0, 8.0),
                a -> !a.isBaby() && a.isAlive())) {
            double d = animal.distanceToSqr(a);
            if (d < best) {
                best = d;
                parent = a;
            }
        }
        return parent != null && best >= 9.0;
    }

    @Override
    public boolean canContinueToUse() {
        if (!animal.isBaby() || !parent.isAlive()) return false;
        double d = animal.distanceToSqr(parent);
        return d >= 9.0 && d <= 256.0;
    }

    @Override public void start() { timeToRecalcPath = 0; }

    @Override public void stop() { parent = null; }

    @Override
    public void tick() {
        if (--timeToRecalcPath <= 0) {
            timeToRecalcPath = adjustedTickDelay(10);
            animal.getNavigation().moveTo(parent, speedModifier);
        }
    }
}
