// Stand-in for the game's EntityRendererProvider, so that the mod runs here: makes a renderer from the context that
// bakes model layers.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.item.ItemModelResolver;
import net.minecraft.world.entity.Entity;

@FunctionalInterface
public interface EntityRendererProvider<T extends Entity> {
    EntityRenderer<T, ?> create(Context context);

    class Context {
        private final ItemModelResolver itemModelResolver = new ItemModelResolver();

        /** The part tree of a registered model layer. */
        public ModelPart bakeLayer(ModelLayerLocation location) { return ModelLayers.bake(location); }

        public ItemModelResolver getItemModelResolver() { return itemModelResolver; }
    }
}
