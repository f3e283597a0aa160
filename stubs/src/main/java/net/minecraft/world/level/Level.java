// Stand-in for the game's Level, so that the mod runs here: block states stored between getMinY() and getMaxY()
// (unset is air), a seeded random source and the game time. setBlock stores and does no neighbour updates.
package net.minecraft.world.level;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public abstract class Level implements LevelAccessor {
    public final RandomSource random;
    protected final Map<BlockPos, BlockState> blocks = new HashMap<>();
    private final boolean isClientSide;
    protected long gameTime;

    protected Level(boolean isClientSide, long seed) {
        this.isClientSide = isClientSide;
        this.random = RandomSource.create(seed);
    }

    public boolean isClientSide() { return isClientSide; }

    @Override public RandomSource getRandom() { return random; }

    public long getGameTime() { return gameTime; }

    @Override public int getMinY() { return -64; }

    @Override public int getMaxY() { return 319; }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        BlockState state = blocks.get(pos);
        return state == null ? Blocks.AIR.defaultBlockState() : state;
    }

    @Override
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        if (pos.getY() < getMinY() || pos.getY() > getMaxY()) return false;
        if (state.isAir()) blocks.remove(pos);
        else blocks.put(pos.immutable(), state);
        return true;
    }

    public boolean setBlockAndUpdate(BlockPos pos, BlockState state) {
        return setBlock(pos, state, Block.UPDATE_ALL);
    }
}
