// Stand-in for the game's EntitySelector, so that the mod runs here.
package net.minecraft.world.entity;

import java.util.function.Predicate;

public final class EntitySelector {
    private EntitySelector() {}

    /** Entities that the given one may push: pushable, alive and not itself. */
    public static Predicate<Entity> pushableBy(Entity entity) {
        return e -> e != entity && e.isPushable() && e.isAlive() && !e.isSpectator();
    }
}
