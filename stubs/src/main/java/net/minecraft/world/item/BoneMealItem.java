// Stand-in for the game's BoneMealItem, so that the mod runs here: used on a BonemealableBlock that is a valid
// target, it uses one bone meal and, on the server when the block's roll succeeds, performs the block's bone meal.
package net.minecraft.world.item;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BonemealableBlock;
import net.minecraft.world.level.block.state.BlockState;

public class BoneMealItem extends Item {
    public BoneMealItem(Properties properties) { super(properties); }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        return applyBonemeal(context.getItemInHand(), context.getLevel(), context.getClickedPos())
                ? InteractionResult.SUCCESS : InteractionResult.PASS;
    }

    public static boolean applyBonemeal(ItemStack stack, Level level, BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        if (!(state.getBlock() instanceof BonemealableBlock block) || !block.isValidBonemealTarget(level, pos, state)) {
            return false;
        }
        if (level instanceof ServerLevel server) {
            if (block.isBonemealSuccess(level, level.getRandom(), pos, state)) {
                block.performBonemeal(server, level.getRandom(), pos, state);
            }
            stack.shrink(1);
        }
        return true;
    }
}
