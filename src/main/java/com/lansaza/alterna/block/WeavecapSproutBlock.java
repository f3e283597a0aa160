/*
 * A Weavecap sprout. As a sapling does, it grows into a small Weavecap now and then on a random
 * tick, or on bone meal, but only when WeavecapTree finds room for the tree above it. As a
 * sapling's block is, the sprout's block is cleared when the tree grows from it.
 */
package com.lansaza.alterna.block;

import com.lansaza.alterna.worldgen.WeavecapTree;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.BonemealableBlock;
import net.minecraft.world.level.block.BushBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

public class WeavecapSproutBlock extends BushBlock implements BonemealableBlock {
    public WeavecapSproutBlock(final BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected void randomTick(final BlockState state, final ServerLevel level, final BlockPos pos,
            final RandomSource random) {
        // About one random tick in seven tries to grow.
        if (random.nextInt(7) == 0) {
            performBonemeal(level, random, pos, state);
        }
    }

    @Override
    public boolean isValidBonemealTarget(final LevelReader level, final BlockPos pos, final BlockState state) {
        return true;
    }

    @Override
    public boolean isBonemealSuccess(final Level level, final RandomSource random, final BlockPos pos,
            final BlockState state) {
        // As with saplings, bone meal takes a few uses on average.
        return random.nextFloat() < 0.45F;
    }

    @Override
    public void performBonemeal(final ServerLevel level, final RandomSource random, final BlockPos pos,
            final BlockState state) {
        if (WeavecapTree.hasRoomForSapling(level, pos)) {
            level.setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_INVISIBLE);
            WeavecapTree.growFromSapling(level, pos, random);
        }
    }
}
