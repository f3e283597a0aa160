// Stand-in for the game's ServerPlayerGameMode, so that the mod runs here: a player breaking a block.
package net.minecraft.server.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

public class ServerPlayerGameMode {
    private final ServerPlayer player;

    public ServerPlayerGameMode(ServerPlayer player) { this.player = player; }

    /** The block hears playerWillDestroy, then breaks, dropping its item unless the player is creative. */
    public boolean destroyBlock(BlockPos pos) {
        BlockState state = player.level().getBlockState(pos);
        if (state.isAir()) return false;
        state.getBlock().playerWillDestroy(player.level(), pos, state, player);
        return player.level().destroyBlock(pos, !player.isCreative(), player);
    }
}
