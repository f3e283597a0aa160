/*
 * A dirt-like block that reverts to dirt when covered and otherwise slowly converts nearby
 * uncovered dirt or coarse dirt into itself on random ticks. The private smothered check is shared
 * by both paths, so decay and spread follow the same rule. Bone meal scatters lichen grass, tall
 * lichen grass, ember caps and violet bushes on open turf around the fertilized block.
 */
package com.lansaza.alterna.block;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.BonemealableBlock;
import net.minecraft.world.level.block.BushBlock;
import net.minecraft.world.level.block.DoublePlantBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

public class LichenTurfBlock extends Block implements BonemealableBlock {

    /**
     * The codec rebuilds the block from its properties alone, so the block carries no extra
     * configuration.
     */
    public static final MapCodec<LichenTurfBlock> CODEC = simpleCodec(LichenTurfBlock::new);

    public LichenTurfBlock(final BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends Block> codec() {
        return CODEC;
    }

    // A solid block or any fluid directly on top smothers the turf — it degrades back to
    // dirt instead of spreading.
    private static boolean smothered(final BlockGetter level, final BlockPos pos) {
        final BlockState above = level.getBlockState(pos.above());
        return above.isSolidRender() || !above.getFluidState().isEmpty();
    }

    @Override
    protected void randomTick(final BlockState state, final ServerLevel level, final BlockPos pos,
            final RandomSource random) {
        // Decay is checked before spreading, so a covered block always turns to dirt and never
        // spreads on that tick.
        if (smothered(level, pos)) {
            level.setBlockAndUpdate(pos, Blocks.DIRT.defaultBlockState());
            return;
        }

        // Spread to a nearby dirt/coarse dirt that is itself un-smothered, trying up to two
        // random spots within one block sideways and from three below to one above.
        for (int i = 0; i < 2; i++) {
            // dx and dz fall in -1..1 and dy in -3..1. An offset of 0,0,0 lands on this turf
            // itself, which fails the dirt test, so that try is wasted. Returning after the first
            // conversion means at most one block spreads per tick.
            final BlockPos target = pos.offset(random.nextInt(3) - 1, random.nextInt(5) - 3,
                    random.nextInt(3) - 1);
            final BlockState t = level.getBlockState(target);
            if ((t.is(Blocks.DIRT) || t.is(Blocks.COARSE_DIRT)) && !smothered(level, target)) {
                level.setBlockAndUpdate(target, this.defaultBlockState());
                return;
            }
        }
    }

    @Override
    public boolean isValidBonemealTarget(final LevelReader level, final BlockPos pos,
            final BlockState state) {
        // Bone meal applies only when the space directly above is air, so covered turf cannot be
        // fertilized.
        return level.getBlockState(pos.above()).isAir();
    }

    @Override
    public boolean isBonemealSuccess(final Level level, final RandomSource random, final BlockPos pos,
            final BlockState state) {
        // Once the target is valid, every bone meal use goes ahead.
        return true;
    }

    @Override
    public BonemealableBlock.Type getType() {
        return BonemealableBlock.Type.NEIGHBOR_SPREADER;
    }

    @Override
    public void performBonemeal(final ServerLevel level, final RandomSource random, final BlockPos pos,
            final BlockState state) {
        // Scatter decoration starts directly above and drifts further on later attempts.
        BlockPos start = pos.above();
        // Every attempt restarts from start. The walk length is attempt / 16 steps, so attempts
        // 0–15 test only the block above, attempts 16–31 take one step, and so on up to five steps
        // for attempts 80–95. The vertical part of a step is (-1..1) * (0..2) / 2 with integer
        // division, so it is -1 or 1 only when the second roll is 2, and 0 otherwise.
        for (int attempt = 0; attempt < 96; attempt++) {
            BlockPos p = start;
            for (int step = 0; step < attempt / 16; step++) {
                p = p.offset(random.nextInt(3) - 1, (random.nextInt(3) - 1) * random.nextInt(3) / 2,
                        random.nextInt(3) - 1);
            }
            // A spot counts only when it is air resting directly on this turf block, so
            // decorations never stack or replace blocks.
            if (!level.getBlockState(p.below()).is(this) || !level.getBlockState(p).isAir()) {
                continue;
            }

            final float roll = random.nextFloat();
            // Roll bands give 62% lichen grass, 18% tall lichen grass (only when two air blocks
            // are free), 10% ember cap, 4% violet bush and 6% nothing. UPDATE_ALL triggers
            // neighbor updates and syncs the change to clients.
            if (roll < 0.62f) {
                level.setBlock(p, ModBlocks.LICHEN_GRASS.get().defaultBlockState(), Block.UPDATE_ALL);
            } else if (roll < 0.80f) {
                if (level.getBlockState(p.above()).isAir()) {
                    DoublePlantBlock.placeAt(level, ModBlocks.TALL_LICHEN_GRASS.get().defaultBlockState(), p,
                            Block.UPDATE_ALL);
                }
            } else if (roll < 0.90f) {
                level.setBlock(p, ModBlocks.EMBER_CAP.get().defaultBlockState(), Block.UPDATE_ALL);
            } else if (roll < 0.94f) {
                level.setBlock(p, ModBlocks.VIOLET_BUSH.get().defaultBlockState(), Block.UPDATE_ALL);
            }
        }
    }
}
