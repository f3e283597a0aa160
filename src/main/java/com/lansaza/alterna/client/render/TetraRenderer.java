/*
 * Renders the Tetra bird with adult and baby models and textures and attaches the held-item layer.
 * extractRenderState copies the flight, perch, flap and tail values, then fills heldItem for the
 * layer. setupRotations picks one of three body tilts. When perched it uses the frozen perch yaw
 * and stops there. Otherwise it applies either a ground pitch or a flight pitch and roll, each
 * turned around its own pivot above the feet. A fixed 1.15 scale is applied afterwards.
 */
package com.lansaza.alterna.client.render;

import com.lansaza.alterna.Alterna;
import com.lansaza.alterna.client.ModModelLayers;
import com.lansaza.alterna.client.model.TetraModel;
import com.lansaza.alterna.client.render.state.TetraRenderState;
import com.lansaza.alterna.entity.TetraEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.entity.AgeableMobRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.state.HoldingEntityRenderState;
import net.minecraft.resources.Identifier;

/**
 * Renderer da Tetrá: inclina o corpo conforme o pitch e o roll de voo.
 */
public class TetraRenderer extends AgeableMobRenderer<TetraEntity, TetraRenderState, TetraModel> {
    private static final Identifier TEXTURE = Alterna.id("textures/entity/tetra/tetra.png");
    private static final Identifier BABY_TEXTURE = Alterna.id("textures/entity/tetra/tetra_baby.png");

    public TetraRenderer(EntityRendererProvider.Context context) {
        super(
                context,
                new TetraModel(context.bakeLayer(ModModelLayers.TETRA)),
                new TetraModel(context.bakeLayer(ModModelLayers.TETRA_BABY), true),
                0.6F
        );
        // This layer reads the heldItem that extractHoldingEntityRenderState fills at the end of
        // extractRenderState.
        this.addLayer(new TetraHeldItemLayer(this));
    }

    @Override
    public Identifier getTextureLocation(TetraRenderState state) {
        return state.isBaby ? BABY_TEXTURE : TEXTURE;
    }

    @Override
    public TetraRenderState createRenderState() {
        return new TetraRenderState();
    }

    @Override
    public void extractRenderState(TetraEntity entity, TetraRenderState state, float partialTicks) {
        super.extractRenderState(entity, state, partialTicks);
        state.perched = entity.isPerched();
        state.flying = entity.isFlying();
        state.diving = entity.isDiving();
        state.tame = entity.isTame();
        state.perchYaw = entity.getPerchYaw();
        state.roll = entity.getRoll(partialTicks);
        state.flightPitch = entity.getFlightPitch(partialTicks);
        state.flap = entity.getFlap(partialTicks);
        state.flapPhase = entity.getFlapPhase(partialTicks);
        state.tailSwing = entity.getTailSwing(partialTicks);
        state.tailLift = entity.getTailLift(partialTicks);
        state.groundPitch = entity.getGroundPitch(partialTicks);
        // Resolves the held stack into heldItem with the renderer's item model resolver; this is
        // the only data TetraHeldItemLayer draws.
        HoldingEntityRenderState.extractHoldingEntityRenderState(entity, state, itemModelResolver);
    }

    @Override
    protected void setupRotations(TetraRenderState state, PoseStack poseStack, float bodyRot, float entityScale) {
        // The early return means ground pitch and flight tilt never apply while perched, even if
        // flying is also true.
        if (state.perched) {
            // empoleirada: usa o yaw congelado do poleiro em vez do bodyRot.
            super.setupRotations(state, poseStack, state.perchYaw, entityScale);
            // desloca o corpo um pouco no eixo Z para assentar no poleiro.
            poseStack.translate(0.0F, 0.0F, -0.3F);
            return;
        }
        super.setupRotations(state, poseStack, bodyRot, entityScale);
        // Only for grounded birds; pitches under 0.01 rad are skipped because they would make no
        // visible change.
        if (!state.flying && Math.abs(state.groundPitch) > 0.01F) {
            // pivoteia o pitch em torno de y 0,3, e não dos pés, para o corpo inclinar sem
            // enterrar no chão.
            poseStack.translate(0.0F, 0.3F, 0.0F);
            // This is in radians, whereas the flight angles below are given in degrees.
            poseStack.mulPose(Axis.XP.rotation(state.groundPitch));
            poseStack.translate(0.0F, -0.3F, 0.0F);
        }
        if (state.flying) {
            // pitch e roll de voo, pivotados acima dos pés conforme a escala da entidade.
            float pivot = 0.45F * entityScale;
            poseStack.translate(0.0F, pivot, 0.0F);
            poseStack.mulPose(Axis.XP.rotationDegrees(-state.flightPitch));
            // Roll is applied after pitch, so it turns around the already pitched Z axis; swapping
            // the two lines changes the combined tilt.
            poseStack.mulPose(Axis.ZP.rotationDegrees(-state.roll));
            poseStack.translate(0.0F, -pivot, 0.0F);
        }
    }

    @Override
    protected void scale(TetraRenderState state, PoseStack poseStack) {
        // Applied after the rotations set up above, on top of the entity's own scale.
        poseStack.scale(1.15F, 1.15F, 1.15F);
    }
}
