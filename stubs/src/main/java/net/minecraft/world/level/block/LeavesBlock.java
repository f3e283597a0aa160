// Stand-in for the game's LeavesBlock, so that the mod runs here: DISTANCE is the steps to a log as placed (not
// recomputed here), 7 when none is near, and leaves at 7 that were not placed by a player decay on a random tick.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

public class LeavesBlock extends Block {
    public static final IntegerProperty DISTANCE = IntegerProperty.create("distance", 1, 7);
    public static final BooleanProperty PERSISTENT = BooleanProperty.create("persistent");

    public LeavesBlock(Properties properties) {
        super(properties);
        registerDefaultState(defaultBlockState().setValue(DISTANCE, 7));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(DISTANCE, PERSISTENT);
    }

    @Override
    protected boolean isRandomlyTicking(BlockState state) {
        return state.getValue(DISTANCE) == 7 && !state.getValue(PERSISTENT);
    }

    @Override
    protected void randomTick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        if (isRandomlyTicking(state)) {
            level.setBlock(pos, Blocks.AIR.defaultBlockState(), UPDATE_ALL);
        }
    }
}
