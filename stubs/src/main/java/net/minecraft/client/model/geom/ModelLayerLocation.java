// Stand-in for the game's ModelLayerLocation (the name of a model layer), so that the mod runs here.
package net.minecraft.client.model.geom;

import net.minecraft.resources.Identifier;

public record ModelLayerLocation(Identifier model, String layer) {
    @Override public String toString() { return model + "#" + layer; }
}
