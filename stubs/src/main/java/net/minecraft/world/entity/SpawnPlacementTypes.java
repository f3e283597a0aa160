// Stand-in for the game's SpawnPlacementTypes, so that the mod runs here.
package net.minecraft.world.entity;

import net.minecraft.core.Direction;

public interface SpawnPlacementTypes {
    /** Anywhere. */
    SpawnPlacementType NO_RESTRICTIONS = (level, pos, type) -> true;

    /** On a block with a solid top, with room to stand. */
    SpawnPlacementType ON_GROUND = (level, pos, type) ->
            level.getBlockState(pos.below()).isFaceSturdy(level, pos.below(), Direction.UP)
                    && level.getBlockState(pos).getCollisionShape(level, pos).isEmpty()
                    && level.getBlockState(pos.above()).getCollisionShape(level, pos.above()).isEmpty();
}
