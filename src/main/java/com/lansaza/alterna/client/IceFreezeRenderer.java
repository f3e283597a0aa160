/*
 * Draws an icy overlay on every living entity that the game reports fully frozen, as a second,
 * tinted pass of the entity's own model. It listens on the game bus for the living-entity render
 * event.
 */
package com.lansaza.alterna.client;

import com.lansaza.alterna.Alterna;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.Identifier;
import net.minecraft.util.ARGB;
import net.neoforged.neoforge.client.event.RenderLivingEvent;

public final class IceFreezeRenderer {
    private static final Identifier TEXTURE = Alterna.id("textures/misc/ice_overlay.png");

    private IceFreezeRenderer() {}

    public static void onRenderLiving(RenderLivingEvent.Post<?, ?, ?> event) {
        overlay(event);
    }

    private static <S extends LivingEntityRenderState, M extends EntityModel<? super S>> void overlay(
            RenderLivingEvent.Post<?, S, M> event) {
        S state = event.getRenderState();
        if (!state.isFullyFrozen) return;
        event.getSubmitNodeCollector().order(1).submitModel(event.getRenderer().getModel(), state, event.getPoseStack(),
                RenderTypes.entityTranslucent(TEXTURE), state.lightCoords, OverlayTexture.NO_OVERLAY,
                ARGB.color(150, 190, 225, 255), null, state.outlineColor, null);
    }
}
