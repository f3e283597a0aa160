// Stand-in for the game's ItemModelResolver, so that the mod runs here: it fills an item render state from a stack.
package net.minecraft.client.renderer.item;

import net.minecraft.world.item.ItemStack;

public class ItemModelResolver {
    public void updateForTopItem(ItemStackRenderState state, ItemStack stack) {
        state.clear();
        if (!stack.isEmpty()) state.setStack(stack.copy());
    }
}
