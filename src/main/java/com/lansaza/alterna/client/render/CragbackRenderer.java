/*
 * Renders the Cragback, switching between adult and baby models and textures through
 * AgeableMobRenderer according to isBaby. extractRenderState first fills the standard fields, then
 * copies the eating, drinking and charging values. It also asks the entity to solve its procedural
 * legs, writing foot positions straight into the state's arrays plus five body-attitude numbers
 * that CragbackModel reads.
 */
package com.lansaza.alterna.client.render;

import com.lansaza.alterna.Alterna;
import com.lansaza.alterna.client.ModModelLayers;
import com.lansaza.alterna.client.model.CragbackModel;
import com.lansaza.alterna.client.render.state.CragbackRenderState;
import com.lansaza.alterna.entity.CragbackEntity;

import net.minecraft.client.renderer.entity.AgeableMobRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.Identifier;

/** Renderer do Cragback, que a idade alterna entre modelo normal e filhote. */
public class CragbackRenderer extends AgeableMobRenderer<CragbackEntity, CragbackRenderState, CragbackModel> {
    private static final Identifier TEXTURE = Alterna.id("textures/entity/cragback/cragback.png");
    private static final Identifier BABY_TEXTURE = Alterna.id("textures/entity/cragback/cragback_baby.png");

    public CragbackRenderer(EntityRendererProvider.Context context) {
        // The adult and baby models are baked from separate layers; the extra true argument marks
        // the second one as the baby variant. 1.3 is the shadow radius.
        super(
                context,
                new CragbackModel(context.bakeLayer(ModModelLayers.CRAGBACK)),
                new CragbackModel(context.bakeLayer(ModModelLayers.CRAGBACK_BABY), true),
                1.3F
        );
    }

    @Override
    public Identifier getTextureLocation(CragbackRenderState state) {
        // Uses the same isBaby flag that picks the model, so the texture and the model always
        // match.
        return state.isBaby ? BABY_TEXTURE : TEXTURE;
    }

    @Override
    public CragbackRenderState createRenderState() {
        return new CragbackRenderState();
    }

    @Override
    public void extractRenderState(CragbackEntity entity, CragbackRenderState state, float partialTicks) {
        super.extractRenderState(entity, state, partialTicks);
        state.eatAnimation = entity.getEatAnimation(partialTicks);
        state.drinkAnimation = entity.getDrinkAnimation(partialTicks);
        state.charging = entity.isCharging();
        // A scratch buffer for five attitude outputs, allocated on every call. Indices 0 to 4 are
        // copied below as pitch, roll, drop, bob and sway, and this order must match the order in
        // which extractLegs writes them.
        float[] att = new float[5];
        // Reads x, y, z, bodyRot and scale, which super has just filled, so super must run first.
        // The foot arrays are filled in place, and the return value decides whether the model uses
        // them.
        state.legsActive = entity.extractLegs(partialTicks, state.x, state.y, state.z, state.bodyRot, state.scale,
                state.footX, state.footY, state.footZ, att);
        state.bodyPitch = att[0];
        state.bodyRoll = att[1];
        state.bodyDrop = att[2];
        state.stepBob = att[3];
        state.stepSway = att[4];
    }
}
