// Stand-in for the game's EntityRenderDispatcher, so that the mod runs here: the renderer providers registered for
// each entity type, the renderers made from them, and the submission of one entity.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;

import org.jspecify.annotations.Nullable;

public class EntityRenderDispatcher {
    private final Map<EntityType<?>, EntityRendererProvider<?>> providers = new LinkedHashMap<>();
    private final Map<EntityType<?>, EntityRenderer<?, ?>> renderers = new LinkedHashMap<>();

    public EntityRenderDispatcher() {
        register(EntityType.PLAYER, PlayerRenderer::new);
    }

    public <T extends Entity> void register(EntityType<? extends T> type, EntityRendererProvider<T> provider) {
        providers.put(type, provider);
    }

    /** Makes every registered renderer. */
    public void createRenderers() {
        EntityRendererProvider.Context context = new EntityRendererProvider.Context();
        providers.forEach((type, provider) -> renderers.put(type, provider.create(context)));
    }

    public Map<EntityType<?>, EntityRenderer<?, ?>> renderers() { return renderers; }

    public @Nullable EntityRenderer<?, ?> getRenderer(EntityType<?> type) { return renderers.get(type); }

    /** Fills the entity's render state and submits it; the state, or null for an entity with no renderer. */
    @SuppressWarnings("unchecked")
    public <T extends Entity, S extends EntityRenderState> @Nullable S submit(T entity, float partialTick,
                                                                             PoseStack poseStack,
                                                                             SubmitNodeCollector collector) {
        EntityRenderer<T, S> renderer = (EntityRenderer<T, S>) renderers.get(entity.getType());
        if (renderer == null) return null;
        S state = renderer.createRenderState(entity, partialTick);
        renderer.submit(state, poseStack, collector);
        return state;
    }
}
