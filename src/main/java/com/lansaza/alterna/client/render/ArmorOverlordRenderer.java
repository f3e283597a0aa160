/*
 * Draws the Armor Overlord boss in two passes: the base model with its normal texture, then a
 * BrainGlowLayer that draws the same model again with an emissive texture. Each frame,
 * extractRenderState copies the standard living-entity data and then passes the entity and the
 * state to OverlordAnimator, which supplies the procedural pose read by the model. The glow layer
 * reads brainGlow and ageInTicks from that same state. The model is drawn at 1.2 times size, and
 * the culling box is widened so the limbs are not cut off at the screen edge.
 */
package com.lansaza.alterna.client.render;

import com.lansaza.alterna.Alterna;
import com.lansaza.alterna.client.ModModelLayers;
import com.lansaza.alterna.client.model.ArmorOverlordModel;
import com.lansaza.alterna.client.render.state.ArmorOverlordRenderState;
import com.lansaza.alterna.entity.ArmorOverlordEntity;
import com.lansaza.alterna.entity.OverlordAnimator;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.Identifier;
import net.minecraft.util.ARGB;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.AABB;

/**
 * Renderer do chefe Armor Overlord, com uma camada emissiva para o cérebro.
 */
public class ArmorOverlordRenderer extends MobRenderer<ArmorOverlordEntity, ArmorOverlordRenderState, ArmorOverlordModel> {
    /**
     * Base texture, which is returned for every state whatever its contents.
     */
    private static final Identifier TEXTURE = Alterna.id("textures/entity/armor_overlord/armor_overlord.png");
    /**
     * Emissive texture, used only through BrainGlowLayer's render type.
     */
    private static final Identifier GLOW = Alterna.id("textures/entity/armor_overlord/armor_overlord_glow.png");

    public ArmorOverlordRenderer(EntityRendererProvider.Context context) {
        // sombra grande para o corpo largo.
        super(context, new ArmorOverlordModel(context.bakeLayer(ModModelLayers.ARMOR_OVERLORD)), 2.6F);
        // Registered once here so that every frame draws the glow pass over the base model with
        // the same pose.
        this.addLayer(new BrainGlowLayer(this));
    }

    @Override
    public Identifier getTextureLocation(ArmorOverlordRenderState state) {
        return TEXTURE;
    }

    @Override
    public ArmorOverlordRenderState createRenderState() {
        return new ArmorOverlordRenderState();
    }

    @Override
    public void extractRenderState(ArmorOverlordEntity entity, ArmorOverlordRenderState state, float partialTicks) {
        super.extractRenderState(entity, state, partialTicks);
        // Runs after super, so the animator works on a state whose position, rotation and age are
        // already filled for this partial tick.
        OverlordAnimator.extract(entity, state, partialTicks);
    }

    @Override
    protected AABB getBoundingBoxForCulling(ArmorOverlordEntity entity) {
        // Grows the box by 5.5 blocks on each X and Z side and 2.5 on each Y side, so a 4-wide
        // hitbox is culled as if it were 15 wide.
        return entity.getBoundingBox().inflate(5.5, 2.5, 5.5); // pernas e braços se espalham além da hitbox.
    }

    @Override
    protected void scale(ArmorOverlordRenderState state, PoseStack poseStack) {
        // The entity's size factor; the 2.6 shadow radius and the culling margins are separate
        // constants and do not follow it.
        float s = ArmorOverlordEntity.SCALE;
        poseStack.scale(s, s, s);
    }

    @Override
    protected float getFlipDegrees() {
        return 0.0F; // sem giro na animação de morte.
    }

    /** Glow emissivo do cérebro, pulsando conforme brainGlow. */
    static class BrainGlowLayer extends RenderLayer<ArmorOverlordRenderState, ArmorOverlordModel> {
        /**
         * The eyes render type draws the glow texture at full brightness, regardless of the light
         * level around the entity.
         */
        private static final RenderType TYPE = RenderTypes.eyes(GLOW);

        BrainGlowLayer(RenderLayerParent<ArmorOverlordRenderState, ArmorOverlordModel> parent) {
            super(parent);
        }

        @Override
        public void submit(PoseStack poseStack, SubmitNodeCollector collector, int lightCoords,
                           ArmorOverlordRenderState state, float yRot, float xRot) {
            // The pulse factor runs from 0.7 to 1.0 over about 31.4 ticks (2π / 0.2). With
            // brainGlow 1 and a sine of -1, g is 0.7. The clamp keeps brainGlow values above 1
            // from overflowing the 0–255 tint.
            float g = Mth.clamp(state.brainGlow * (0.85F + 0.15F * Mth.sin(state.ageInTicks * 0.2F)), 0.0F, 1.0F);
            // Skips the whole glow pass when it would be almost black, for example when brainGlow
            // is 0.
            if (g <= 0.01F) return;
            // Maps brightness to a colour channel, so g = 0.5 gives c = 127.
            int c = (int) (g * 255.0F);
            // The tint is a grey with equal RGB channels and full alpha, so it dims the glow
            // texture evenly. It is submitted in order bucket 1, apart from the base model.
            collector.order(1).submitModel(getParentModel(), state, poseStack, TYPE, lightCoords,
                    OverlayTexture.NO_OVERLAY, ARGB.color(255, c, c, c),
                    null, state.outlineColor, null);
        }
    }
}
