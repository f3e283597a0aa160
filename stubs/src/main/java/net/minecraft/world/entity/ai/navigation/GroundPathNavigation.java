// Stand-in for the game's GroundPathNavigation, so that the mod runs here: arrived when standing over the target.
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class GroundPathNavigation extends PathNavigation {
    public GroundPathNavigation(Mob mob, Level level) { super(mob, level); }

    @Override
    protected boolean reached(Vec3 target) {
        double dx = target.x - mob.getX();
        double dz = target.z - mob.getZ();
        double r = Math.max(0.5, mob.getBbWidth() / 2.0);
        return dx * dx + dz * dz < r * r && Math.abs(target.y - mob.getY()) < 1.5;
    }
}
