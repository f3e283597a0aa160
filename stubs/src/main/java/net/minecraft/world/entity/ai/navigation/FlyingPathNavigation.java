// Stand-in for the game's FlyingPathNavigation, so that the mod runs here: arrived when within reach of the target
// in all three directions.
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class FlyingPathNavigation extends PathNavigation {
    public FlyingPathNavigation(Mob mob, Level level) { super(mob, level); }

    @Override
    protected boolean reached(Vec3 target) {
        double r = Math.max(0.5, mob.getBbWidth() / 2.0);
        return mob.position().distanceToSqr(target) < r * r;
    }
}
