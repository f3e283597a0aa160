// Stand-in for the game's AbstractFish, so that the mod runs here.
package net.minecraft.world.entity.animal.fish;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.level.Level;

public abstract class AbstractFish extends PathfinderMob {
    protected AbstractFish(EntityType<? extends AbstractFish> type, Level level) {
        super(type, level);
    }
}
