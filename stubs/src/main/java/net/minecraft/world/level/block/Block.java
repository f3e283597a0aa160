// Stand-in for the game's Block, so that the mod runs here.
package net.minecraft.world.level.block;

import com.mojang.serialization.MapCodec;

import java.util.function.Function;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;

public class Block extends BlockBehaviour implements ItemLike {
    public static final int UPDATE_NEIGHBORS = 1;
    public static final int UPDATE_CLIENTS = 2;
    public static final int UPDATE_ALL = 3;
    public static final int UPDATE_INVISIBLE = 4;

    private final StateDefinition<Block, BlockState> stateDefinition;
    private BlockState defaultState;

    public Block(Properties properties) {
        super(properties);
        StateDefinition.Builder<Block, BlockState> builder = new StateDefinition.Builder<>(this);
        createBlockStateDefinition(builder);
        stateDefinition = builder.create(BlockState::new);
        defaultState = stateDefinition.any();
    }

    /** A number for the state's block, as level events carry it: its place in the block registry. */
    public static int getId(BlockState state) {
        // Every state of a block gets the same number here, namely the block's place among the
        // registry's keys, unlike the game's Block.getId, which gives each block state a number of
        // its own.
        return BuiltInRegistries.BLOCK.keySet().stream().toList().indexOf(BuiltInRegistries.BLOCK.getKey(state.getBlock()));
    }

    public static <B extends Block> MapCodec<B> simpleCodec(Function<Properties, B> factory) {
        return new MapCodec<>(factory);
    }

    protected MapCodec<? extends Block> codec() {
        return simpleCodec(Block::new);
    }

    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
    }

    protected final void registerDefaultState(BlockState state) {
        defaultState = state;
    }

    /** Called as a player starts to break the block; the state broken. */
    public BlockState playerWillDestroy(Level level, BlockPos pos, BlockState state, Player player) {
        // Here it only returns the state; the game's version also shows the breaking particles
        // before returning it.
        return state;
    }

    public StateDefinition<Block, BlockState> getStateDefinition() { return stateDefinition; }

    public final BlockState defaultBlockState() { return defaultState; }

    @Override
    public Item asItem() { return BlockItem.BY_BLOCK.get(this); }
}
