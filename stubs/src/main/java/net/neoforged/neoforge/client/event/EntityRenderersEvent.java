// Stand-in for NeoForge's EntityRenderersEvent, posted on the mod bus while the client loads, so that the mod runs
// here.
package net.neoforged.neoforge.client.event;

import java.util.function.Supplier;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.neoforged.bus.api.Event;

import org.jspecify.annotations.Nullable;

/**
 * Unlike NeoForge's class, which implements IModBusEvent, this stub extends only Event.
 */
public abstract class EntityRenderersEvent extends Event {
    protected final EntityRenderDispatcher dispatcher;

    protected EntityRenderersEvent(EntityRenderDispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }

    public static class RegisterLayerDefinitions extends EntityRenderersEvent {
        public RegisterLayerDefinitions(EntityRenderDispatcher dispatcher) { super(dispatcher); }

        public void registerLayerDefinition(ModelLayerLocation location, Supplier<LayerDefinition> definition) {
            ModelLayers.register(location, definition);
        }
    }

    public static class RegisterRenderers extends EntityRenderersEvent {
        public RegisterRenderers(EntityRenderDispatcher dispatcher) { super(dispatcher); }

        public <T extends Entity> void registerEntityRenderer(EntityType<? extends T> type, EntityRendererProvider<T> provider) {
            dispatcher.register(type, provider);
        }
    }

    /** Fired once every renderer is made, to add layers to them. */
    public static class AddLayers extends EntityRenderersEvent {
        public AddLayers(EntityRenderDispatcher dispatcher) { super(dispatcher); }

        public Iterable<EntityType<?>> getEntityTypes() { return dispatcher.renderers().keySet(); }

        public @Nullable EntityRenderer<?, ?> getRenderer(EntityType<?> type) { return dispatcher.getRenderer(type); }
    }
}
