/*
 * A tetra nest. EGGS counts the eggs it holds, up to three; laying a new egg clears TENDED. A wild
 * adult tetra at the nest tends it, and on each random tick a tended nest hatches one egg into a
 * baby tetra whose home nest it is. A player who breaks the nest sets the wild tetras around it on
 * that player.
 */
package com.lansaza.alterna.block;

import com.lansaza.alterna.entity.ModEntities;
import com.lansaza.alterna.entity.TetraEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.AABB;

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

    @Override
    protected void randomTick(final BlockState state, final ServerLevel level, final BlockPos pos,
            final RandomSource random) {
        BlockState now = state;
        // A wild adult standing at or on the nest tends it.
        if (!now.getValue(TENDED) && !level.getEntitiesOfClass(TetraEntity.class, new AABB(pos).inflate(1.5),
                t -> t.isAlive() && !t.isTame() && !t.isBaby()).isEmpty()) {
            now = now.setValue(TENDED, true);
            level.setBlock(pos, now, Block.UPDATE_ALL);
        }
        // A tended nest hatches its eggs one at a time.
        final int eggs = now.getValue(EGGS);
        if (now.getValue(TENDED) && eggs > 0) {
            final TetraEntity baby = ModEntities.TETRA.get().create(level, EntitySpawnReason.BREEDING);
            baby.setBaby(true);
            baby.setHomeNest(pos);
            baby.snapTo(pos.getX() + 0.5, pos.getY() + 1, pos.getZ() + 0.5, random.nextFloat() * 360.0F, 0.0F);
            level.addFreshEntity(baby);
            level.setBlock(pos, now.setValue(EGGS, eggs - 1), Block.UPDATE_ALL);
        }
    }

    @Override
    public BlockState playerWillDestroy(final Level level, final BlockPos pos, final BlockState state,
            final Player player) {
        if (level instanceof ServerLevel server) {
            TetraEntity.alertTetras(server, pos, player);
        }
        return super.playerWillDestroy(level, pos, state, player);
    }
}
