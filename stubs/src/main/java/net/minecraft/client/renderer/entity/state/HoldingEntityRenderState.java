// Stand-in for the game's HoldingEntityRenderState, a living entity with the item it holds, so that the mod runs here.
package net.minecraft.client.renderer.entity.state;

import net.minecraft.client.renderer.item.ItemModelResolver;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.world.entity.LivingEntity;

public class HoldingEntityRenderState extends LivingEntityRenderState {
    public final ItemStackRenderState heldItem = new ItemStackRenderState();

    public static void extractHoldingEntityRenderState(LivingEntity entity, HoldingEntityRenderState state,
                                                       ItemModelResolver resolver) {
        resolver.updateForTopItem(state.heldItem, entity.getMainHandItem());
    }
}
