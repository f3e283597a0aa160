// Stand-in for the game's ItemStackRenderState (an item as it is about to be drawn), so that the mod runs here.
package net.minecraft.client.renderer.item;

import net.minecraft.world.item.ItemStack;

public class ItemStackRenderState {
    private ItemStack stack = ItemStack.EMPTY;

    public void clear() { stack = ItemStack.EMPTY; }

    public void setStack(ItemStack stack) { this.stack = stack; }

    public ItemStack stack() { return stack; }

    public boolean isEmpty() { return stack.isEmpty(); }
}
