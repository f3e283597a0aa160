// Stand-in for the game's LeavesBlock, so that the mod runs here.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;

public class LeavesBlock extends Block {
    public static final BooleanProperty PERSISTENT = BooleanProperty.create("persistent");

    public LeavesBlock(Properties properties) { super(properties); }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(PERSISTENT);
    }
}
