/*
 * Draws a tether-coloured overlay on a player who is held by an anchored grapple hook, as a second,
 * tinted pass of the player's own model. The render event carries the render state, not the player,
 * so the player is the one of the client level standing where the state was taken.
 */
package com.lansaza.alterna.client;

import com.lansaza.alterna.Alterna;
import com.lansaza.alterna.client.scanner.ScanOverlayLayer;
import com.lansaza.alterna.entity.GrappleHookEntity;
import com.lansaza.alterna.item.GrappleItem;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.Identifier;
import net.minecraft.util.ARGB;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.client.event.RenderLivingEvent;

public final class TetheredEffectRenderer {
    private static final Identifier TEXTURE = Alterna.id("textures/misc/tether_overlay.png");

    private TetheredEffectRenderer() {}

    public static void onRenderLiving(RenderLivingEvent.Post<?, ?, ?> event) {
        overlay(event);
    }

    private static <S extends LivingEntityRenderState, M extends EntityModel<? super S>> void overlay(
            RenderLivingEvent.Post<?, S, M> event) {
        S state = event.getRenderState();
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) return;
        float partial = mc.getDeltaTracker().getGameTimeDeltaPartialTick(false);
        for (Player player : mc.level.players()) {
            if (!ScanOverlayLayer.matches(state, player, partial)) {
                continue;
            }
            GrappleHookEntity hook = GrappleItem.isGrappling(player) ? GrappleItem.findHook(mc.level, player) : null;
            if (hook != null && hook.isAnchored()) {
                event.getSubmitNodeCollector().order(1).submitModel(event.getRenderer().getModel(), state,
                        event.getPoseStack(), RenderTypes.entityTranslucent(TEXTURE), state.lightCoords,
                        OverlayTexture.NO_OVERLAY, ARGB.color(140, 255, 170, 60), null, state.outlineColor, null);
            }
            return;
        }
    }
}
