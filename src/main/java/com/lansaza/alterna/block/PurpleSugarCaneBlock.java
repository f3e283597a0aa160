/*
 * A sugar-cane-like column of stacked stalks. TOP marks the uppermost stalk of a column, which
 * world generation sets on the last block it places.
 */
package com.lansaza.alterna.block;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;

public class PurpleSugarCaneBlock extends Block {
    public static final BooleanProperty TOP = BooleanProperty.create("top");

    public PurpleSugarCaneBlock(final BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(defaultBlockState().setValue(TOP, false));
    }

    @Override
    protected void createBlockStateDefinition(final StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(TOP);
    }
}
