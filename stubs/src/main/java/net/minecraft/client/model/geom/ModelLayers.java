// Stand-in for the game's ModelLayers: the game's own model layers that this stand-in's renderers use, and the layer
// definitions the mod registers, so that the mod runs here.
package net.minecraft.client.model.geom;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.resources.Identifier;

public final class ModelLayers {
    private ModelLayers() {}

    public static final ModelLayerLocation PLAYER = new ModelLayerLocation(Identifier.withDefaultNamespace("player"), "main");
    public static final ModelLayerLocation ZOMBIE = new ModelLayerLocation(Identifier.withDefaultNamespace("zombie"), "main");

    private static final Map<ModelLayerLocation, Supplier<LayerDefinition>> DEFINITIONS = new LinkedHashMap<>();

    static {
        // Both layers bake the same plain humanoid mesh here, whereas the game's player and zombie
        // layers have meshes of their own.
        DEFINITIONS.put(PLAYER, HumanoidModel::createBodyLayer);
        DEFINITIONS.put(ZOMBIE, HumanoidModel::createBodyLayer);
    }

    public static void register(ModelLayerLocation location, Supplier<LayerDefinition> definition) {
        DEFINITIONS.put(location, definition);
    }

    public static Map<ModelLayerLocation, Supplier<LayerDefinition>> definitions() { return DEFINITIONS; }

    public static ModelPart bake(ModelLayerLocation location) {
        Supplier<LayerDefinition> definition = DEFINITIONS.get(location);
        if (definition == null) throw new IllegalArgumentException("No model for layer " + location);
        return definition.get().bakeRoot();
    }
}
