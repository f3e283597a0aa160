/*
 * A tetra nest. EGGS counts the eggs it holds, up to three; TENDED is set while a tetra is at
 * the nest and cleared when a new egg is laid.
 */
package com.lansaza.alterna.block;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

public class TetraNestBlock extends Block {
    public static final IntegerProperty EGGS = IntegerProperty.create("eggs", 0, 3);
    public static final BooleanProperty TENDED = BooleanProperty.create("tended");

    public TetraNestBlock(final BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(defaultBlockState().setValue(EGGS, 0).setValue(TENDED, false));
    }

    @Override
    protected void createBlockStateDefinition(final StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(EGGS, TENDED);
    }
}
