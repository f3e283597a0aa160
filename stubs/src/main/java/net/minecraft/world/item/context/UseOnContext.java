// Stand-in for the game's UseOnContext (an item used on a block), so that the mod runs here.
package net.minecraft.world.item.context;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import org.jspecify.annotations.Nullable;

/**
 * Only a block position is kept here. There is no clicked face or exact hit point, which the
 * game's context carries.
 */
public class UseOnContext {
    private final Level level;
    private final @Nullable Player player;
    private final InteractionHand hand;
    private final ItemStack stack;
    private final BlockPos pos;

    public UseOnContext(Level level, @Nullable Player player, InteractionHand hand, ItemStack stack, BlockPos pos) {
        this.level = level;
        this.player = player;
        this.hand = hand;
        this.stack = stack;
        this.pos = pos;
    }

    public Level getLevel() { return level; }

    public @Nullable Player getPlayer() { return player; }

    public InteractionHand getHand() { return hand; }

    public ItemStack getItemInHand() { return stack; }

    public BlockPos getClickedPos() { return pos; }
}
