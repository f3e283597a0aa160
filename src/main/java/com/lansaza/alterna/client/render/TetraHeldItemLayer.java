/*
 * Draws the item held in TetraRenderState.heldItem at the Tetra's beak. It saves the pose, moves
 * it to the beak through the parent model, tips the item 90° around X, scales it by the model's
 * heldItemScale and submits it, then restores the pose.
 */
package com.lansaza.alterna.client.render;

import com.lansaza.alterna.client.model.TetraModel;
import com.lansaza.alterna.client.render.state.TetraRenderState;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;

/** Camada que renderiza o item que a Tetrá carrega no bico. */
public class TetraHeldItemLayer extends RenderLayer<TetraRenderState, TetraModel> {
    public TetraHeldItemLayer(RenderLayerParent<TetraRenderState, TetraModel> renderer) {
        super(renderer);
    }

    @Override
    public void submit(PoseStack poseStack, SubmitNodeCollector submitNodeCollector, int lightCoords,
                       TetraRenderState state, float yRot, float xRot) {
        ItemStackRenderState item = state.heldItem;
        // Returns before pushPose, so an empty hand leaves the pose stack untouched.
        if (item.isEmpty()) return;

        // The push/pop pair keeps the beak offset, rotation and scale out of any layer drawn after
        // this one.
        poseStack.pushPose();
        getParentModel().translateToBeak(poseStack);
        // roda o item 90° no eixo X a partir do bico e o ajusta ao tamanho do modelo.
        poseStack.mulPose(Axis.XP.rotationDegrees(90.0F));
        float scale = getParentModel().heldItemScale();
        poseStack.scale(scale, scale, scale);
        item.submit(poseStack, submitNodeCollector, lightCoords, OverlayTexture.NO_OVERLAY, state.outlineColor);
        poseStack.popPose();
    }
}
