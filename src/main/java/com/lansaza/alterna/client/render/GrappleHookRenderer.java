/*
 * Draws the grapple hook and the line that runs from it back to its owner's hand. The render state
 * keeps whether the hook is anchored and the line's origin as an offset from the hook to the hand;
 * the hook is a small square facing up and the line a single segment from that offset.
 */
package com.lansaza.alterna.client.render;

import com.lansaza.alterna.Alterna;
import com.lansaza.alterna.client.render.state.GrappleHookRenderState;
import com.lansaza.alterna.entity.GrappleHookEntity;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

public class GrappleHookRenderer extends EntityRenderer<GrappleHookEntity, GrappleHookRenderState> {
    private static final Identifier TEXTURE = Alterna.id("textures/entity/grapple_hook.png");

    public GrappleHookRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public GrappleHookRenderState createRenderState() {
        return new GrappleHookRenderState();
    }

    @Override
    public void extractRenderState(GrappleHookEntity hook, GrappleHookRenderState state, float partialTicks) {
        super.extractRenderState(hook, state, partialTicks);
        state.anchored = hook.isAnchored();
        Player owner = hook.getOwner();
        if (owner == null) {
            state.lineOriginOffset = Vec3.ZERO;
            return;
        }
        // The hand: a little to the right of and below the eyes, ahead along the body's facing.
        float yaw = owner.yBodyRot * Mth.DEG_TO_RAD;
        Vec3 hand = owner.getPosition(partialTicks)
                .add(-Mth.cos(yaw) * 0.35 - Mth.sin(yaw) * 0.3, owner.getBbHeight() * 0.6, -Mth.sin(yaw) * 0.35 + Mth.cos(yaw) * 0.3);
        state.lineOriginOffset = hand.subtract(state.x, state.y, state.z);
    }

    @Override
    public void submit(GrappleHookRenderState state, PoseStack poseStack, SubmitNodeCollector collector) {
        collector.submitCustomGeometry(poseStack, RenderTypes.entityCutoutNoCull(TEXTURE), (pose, consumer) -> {
            float r = 0.25F;
            consumer.addVertex(pose, -r, 0, -r).setColor(255, 255, 255, 255).setUv(0, 0);
            consumer.addVertex(pose, -r, 0, r).setColor(255, 255, 255, 255).setUv(0, 1);
            consumer.addVertex(pose, r, 0, r).setColor(255, 255, 255, 255).setUv(1, 1);
            consumer.addVertex(pose, r, 0, -r).setColor(255, 255, 255, 255).setUv(1, 0);
        });
        // A taut line once anchored, a slack grey one while the hook flies.
        int shade = state.anchored ? 40 : 90;
        Vec3 from = state.lineOriginOffset;
        collector.submitCustomGeometry(poseStack, RenderTypes.lines(), (pose, consumer) -> {
            consumer.addVertex(pose, (float) from.x, (float) from.y, (float) from.z).setColor(shade, shade, shade, 255);
            consumer.addVertex(pose, 0, 0, 0).setColor(shade, shade, shade, 255);
        });
    }
}
