// Stand-in for the game's SpawnPlacementType, so that the mod runs here: where a natural spawn may stand at all.
package net.minecraft.world.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.LevelReader;

import org.jspecify.annotations.Nullable;

public interface SpawnPlacementType {
    boolean isSpawnPositionOk(LevelReader level, BlockPos pos, @Nullable EntityType<?> type);
}
