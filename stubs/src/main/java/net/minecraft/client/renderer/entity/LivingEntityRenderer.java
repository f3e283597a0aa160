// Stand-in for the game's LivingEntityRenderer, so that the mod runs here: the living entity's state is filled, then
// submitted through the body rotation, the scale and setupAnim, with its render layers after the model.
// RenderLivingEvent.Pre and .Post are posted on the game bus around the submission; Post comes while the pose stack
// still holds the model's transform, so a listener may submit the model again.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.client.renderer.item.ItemModelResolver;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.neoforge.client.event.RenderLivingEvent;
import net.neoforged.neoforge.common.NeoForge;

public abstract class LivingEntityRenderer<T extends LivingEntity, S extends LivingEntityRenderState, M extends EntityModel<? super S>>
        extends EntityRenderer<T, S> implements RenderLayerParent<S, M> {
    protected M model;
    protected final ItemModelResolver itemModelResolver;
    protected final List<RenderLayer<S, M>> layers = new ArrayList<>();

    protected LivingEntityRenderer(EntityRendererProvider.Context context, M model, float shadowRadius) {
        super(context);
        this.model = model;
        this.itemModelResolver = context.getItemModelResolver();
        this.shadowRadius = shadowRadius;
    }

    @Override public M getModel() { return model; }

    public final boolean addLayer(RenderLayer<S, M> layer) { return layers.add(layer); }

    public abstract Identifier getTextureLocation(S state);

    @Override
    public void extractRenderState(T entity, S state, float partialTick) {
        super.extractRenderState(entity, state, partialTick);
        float body = entity.yBodyRotO + Mth.wrapDegrees(entity.yBodyRot - entity.yBodyRotO) * partialTick;
        float head = entity.yHeadRotO + Mth.wrapDegrees(entity.yHeadRot - entity.yHeadRotO) * partialTick;
        state.bodyRot = body;
        state.yRot = Mth.wrapDegrees(head - body);
        state.xRot = Mth.lerp(partialTick, entity.xRotO, entity.getXRot());
        state.isBaby = entity.isBaby();
        state.ageScale = entity.getAgeScale();
        // Fixed at 1 here, where the game takes the entity's own scale.
        state.scale = 1.0F;
        state.walkAnimationPos = entity.walkAnimation.position(partialTick);
        state.walkAnimationSpeed = entity.walkAnimation.speed(partialTick);
        state.deathTime = entity.deathTime > 0 ? entity.deathTime + partialTick : 0.0F;
        state.hasRedOverlay = entity.hurtTime > 0 || entity.deathTime > 0;
    }

    @Override
    public void submit(S state, PoseStack poseStack, SubmitNodeCollector collector) {
        if (NeoForge.EVENT_BUS.post(new RenderLivingEvent.Pre<>(state, this, poseStack, collector)).isCanceled()) return;
        poseStack.pushPose();
        // Unlike the game, the pose stack is not first scaled by state.scale.
        setupRotations(state, poseStack, state.bodyRot, state.scale);
        poseStack.scale(-1.0F, -1.0F, 1.0F);
        scale(state, poseStack);
        poseStack.translate(0.0F, -1.501F, 0.0F);
        model.setupAnim(state);
        // The overlay is always NO_OVERLAY and invisibility is not checked here, so hasRedOverlay
        // never tints and invisible entities are still submitted, while the game handles both.
        collector.submitModel(model, state, poseStack, model.renderType(getTextureLocation(state)), state.lightCoords,
                OverlayTexture.NO_OVERLAY, -1, null, state.outlineColor, null);
        for (RenderLayer<S, M> layer : layers) {
            layer.submit(poseStack, collector, state.lightCoords, state, state.yRot, state.xRot);
        }
        NeoForge.EVENT_BUS.post(new RenderLivingEvent.Post<>(state, this, poseStack, collector));
        poseStack.popPose();
    }

    /** Turns the body to its yaw, and tips a dying body over by the flip degrees. */
    protected void setupRotations(S state, PoseStack poseStack, float bodyRot, float scale) {
        // Only yaw and the death tilt here, while the game also shakes frozen entities and handles
        // spinning and sleeping.
        poseStack.mulPose(Axis.YP.rotationDegrees(180.0F - bodyRot));
        if (state.deathTime > 0) {
            float f = Math.min(1.0F, Mth.sqrt((state.deathTime - 1.0F) / 20.0F * 1.6F));
            poseStack.mulPose(Axis.ZP.rotationDegrees(f * getFlipDegrees()));
        }
    }

    protected void scale(S state, PoseStack poseStack) {}

    protected float getFlipDegrees() { return 90.0F; }
}
