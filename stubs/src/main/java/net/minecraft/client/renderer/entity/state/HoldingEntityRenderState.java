// Stand-in for the game's HoldingEntityRenderState, a living entity with the item it holds, so that the mod runs here.
package net.minecraft.client.renderer.entity.state;

import net.minecraft.client.renderer.item.ItemStackRenderState;

public class HoldingEntityRenderState extends LivingEntityRenderState {
    public final ItemStackRenderState heldItem = new ItemStackRenderState();
}
