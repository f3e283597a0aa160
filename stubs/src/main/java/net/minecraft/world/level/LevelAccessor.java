// Stand-in for the game's LevelAccessor, so that the mod runs here.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;

public interface LevelAccessor extends LevelReader {
    boolean setBlock(BlockPos pos, BlockState state, int flags);

    RandomSource getRandom();

    boolean addFreshEntity(Entity entity);
}
