// Stand-in for the game's WaterAvoidingRandomStrollGoal, so that the mod runs here: a random stroll that only picks
// spots which are not water.
package net.minecraft.world.entity.ai.goal;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

public class WaterAvoidingRandomStrollGoal extends RandomStrollGoal {
    protected final float probability;

    public WaterAvoidingRandomStrollGoal(PathfinderMob mob, double speedModifier) {
        this(mob, speedModifier, 0.001F);
    }

    public WaterAvoidingRandomStrollGoal(PathfinderMob mob, double speedModifier, float probability) {
        super(mob, speedModifier, 120);
        this.probability = probability;
    }

    @Override
    protected @Nullable Vec3 getPosition() {
        Vec3 spot = super.getPosition();
        return spot != null && mob.level().getFluidState(BlockPos.containing(spot.x, spot.y, spot.z)).isEmpty() ? spot : null;
    }
}
