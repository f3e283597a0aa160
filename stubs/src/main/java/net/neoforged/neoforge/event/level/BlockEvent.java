// Stand-in for NeoForge's BlockEvent, so that the mod runs here.
package net.neoforged.neoforge.event.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.Event;
import net.neoforged.neoforge.common.ItemAbility;

public abstract class BlockEvent extends Event {
    private final LevelAccessor level;
    private final BlockPos pos;
    private final BlockState state;

    protected BlockEvent(LevelAccessor level, BlockPos pos, BlockState state) {
        this.level = level;
        this.pos = pos;
        this.state = state;
    }

    public LevelAccessor getLevel() { return level; }

    public BlockPos getPos() { return pos; }

    public BlockState getState() { return state; }

    /** A tool is about to change a block; the final state, the original unless a listener sets one, is placed. */
    public static class BlockToolModificationEvent extends BlockEvent {
        /**
         * NeoForge's event is cancellable and has isSimulated, getPlayer and getHand, but this
         * stub implements no ICancellableEvent and offers none of those.
         */
        private final UseOnContext context;
        private final ItemAbility itemAbility;
        private BlockState finalState;

        public BlockToolModificationEvent(BlockState originalState, UseOnContext context, ItemAbility itemAbility) {
            super(context.getLevel(), context.getClickedPos(), originalState);
            this.context = context;
            this.itemAbility = itemAbility;
            this.finalState = originalState;
        }

        public UseOnContext getContext() { return context; }

        public ItemAbility getItemAbility() { return itemAbility; }

        public void setFinalState(BlockState state) { this.finalState = state; }

        public BlockState getFinalState() { return finalState; }
    }
}
