// Stand-in for the game's EntityRenderer, so that the mod runs here: it turns an entity into a render state, then
// submits the state.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;

public abstract class EntityRenderer<T extends Entity, S extends EntityRenderState> {
    protected final EntityRendererProvider.Context context;
    protected float shadowRadius;

    protected EntityRenderer(EntityRendererProvider.Context context) {
        this.context = context;
    }

    public abstract S createRenderState();

    public final S createRenderState(T entity, float partialTick) {
        S state = createRenderState();
        extractRenderState(entity, state, partialTick);
        return state;
    }

    /**
     * Light, name tag and shadow are not filled here, unlike the game, so lightCoords keeps its
     * fixed default.
     */
    public void extractRenderState(T entity, S state, float partialTick) {
        state.entityType = entity.getType();
        state.x = Mth.lerp(partialTick, entity.xOld, entity.getX());
        state.y = Mth.lerp(partialTick, entity.yOld, entity.getY());
        state.z = Mth.lerp(partialTick, entity.zOld, entity.getZ());
        state.ageInTicks = entity.tickCount + partialTick;
        state.boundingBoxWidth = entity.getBbWidth();
        state.boundingBoxHeight = entity.getBbHeight();
        state.isInvisible = entity.isInvisible();
        state.isFullyFrozen = entity.isFullyFrozen();
    }

    /**
     * Empty here, while the game submits the state's name tag and leashes.
     */
    public void submit(S state, PoseStack poseStack, SubmitNodeCollector collector) {
    }

    protected AABB getBoundingBoxForCulling(T entity) { return entity.getBoundingBox(); }

    public float getShadowRadius() { return shadowRadius; }
}
