// Stand-in for the game's AxeItem, so that the mod runs here: used on a block, it asks the game bus what stripping
// makes of the block (BlockToolModificationEvent with AXE_STRIP) and places the event's final state.
package net.minecraft.world.item;

import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.common.ItemAbilities;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.BlockEvent;

public class AxeItem extends Item {
    public AxeItem(Properties properties) { super(properties); }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        BlockState state = context.getLevel().getBlockState(context.getClickedPos());
        BlockState result = NeoForge.EVENT_BUS.post(
                new BlockEvent.BlockToolModificationEvent(state, context, ItemAbilities.AXE_STRIP)).getFinalState();
        if (result == state) return InteractionResult.PASS;
        context.getLevel().setBlock(context.getClickedPos(), result, Block.UPDATE_ALL);
        return InteractionResult.SUCCESS;
    }
}
