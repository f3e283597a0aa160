// Stand-in for the game's ItemStackRenderState (an item as it is about to be drawn), so that the mod runs here.
package net.minecraft.client.renderer.item;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.world.item.ItemStack;

public class ItemStackRenderState {
    private ItemStack stack = ItemStack.EMPTY;

    public void clear() { stack = ItemStack.EMPTY; }

    public void setStack(ItemStack stack) { this.stack = stack; }

    public ItemStack stack() { return stack; }

    public boolean isEmpty() { return stack.isEmpty(); }

    public void submit(PoseStack poseStack, SubmitNodeCollector collector, int light, int overlay, int outlineColor) {
        if (!isEmpty()) collector.submitItem(poseStack, stack, light, overlay, outlineColor);
    }
}
