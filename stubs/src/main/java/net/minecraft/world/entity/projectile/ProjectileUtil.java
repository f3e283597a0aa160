// Stand-in for the game's ProjectileUtil, so that the mod runs here.
package net.minecraft.world.entity.projectile;

import java.util.Optional;
import java.util.function.Predicate;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

public final class ProjectileUtil {
    private ProjectileUtil() {}

    /** The nearest entity in the area that the segment from..to passes through, within maxDistSqr of from. */
    public static @Nullable EntityHitResult getEntityHitResult(Entity shooter, Vec3 from, Vec3 to, AABB area,
                                                               Predicate<Entity> filter, double maxDistSqr) {
        EntityHitResult best = null;
        double bestSqr = maxDistSqr;
        for (Entity e : shooter.level().getEntities(shooter, area, filter)) {
            Optional<Vec3> hit = e.getBoundingBox().inflate(0.3).clip(from, to);
            if (hit.isEmpty()) continue;
            double d = from.distanceToSqr(hit.get());
            if (d < bestSqr) {
                bestSqr = d;
                best = new EntityHitResult(e, hit.get());
            }
        }
        return best;
    }
}
