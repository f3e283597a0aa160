// Stand-in for NeoForge's RenderLivingEvent, posted on the game bus around a living entity's submission, so that the
// mod runs here.
package net.neoforged.neoforge.client.event;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

public abstract class RenderLivingEvent<T extends LivingEntity, S extends LivingEntityRenderState, M extends EntityModel<? super S>>
        extends Event {
    private final S renderState;
    private final LivingEntityRenderer<T, S, M> renderer;
    private final PoseStack poseStack;
    private final SubmitNodeCollector collector;

    protected RenderLivingEvent(S renderState, LivingEntityRenderer<T, S, M> renderer, PoseStack poseStack,
                                SubmitNodeCollector collector) {
        this.renderState = renderState;
        this.renderer = renderer;
        this.poseStack = poseStack;
        this.collector = collector;
    }

    public S getRenderState() { return renderState; }

    public LivingEntityRenderer<T, S, M> getRenderer() { return renderer; }

    public PoseStack getPoseStack() { return poseStack; }

    public SubmitNodeCollector getSubmitNodeCollector() { return collector; }

    /** Before the entity is submitted; cancelling it skips the entity. */
    public static class Pre<T extends LivingEntity, S extends LivingEntityRenderState, M extends EntityModel<? super S>>
            extends RenderLivingEvent<T, S, M> implements ICancellableEvent {
        public Pre(S renderState, LivingEntityRenderer<T, S, M> renderer, PoseStack poseStack, SubmitNodeCollector collector) {
            super(renderState, renderer, poseStack, collector);
        }
    }

    /** After the model and its layers, with the pose stack still in the model's space. */
    public static class Post<T extends LivingEntity, S extends LivingEntityRenderState, M extends EntityModel<? super S>>
            extends RenderLivingEvent<T, S, M> {
        public Post(S renderState, LivingEntityRenderer<T, S, M> renderer, PoseStack poseStack, SubmitNodeCollector collector) {
            super(renderState, renderer, poseStack, collector);
        }
    }
}
