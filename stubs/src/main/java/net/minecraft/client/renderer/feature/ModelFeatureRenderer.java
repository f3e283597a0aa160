// Stand-in for the game's ModelFeatureRenderer, so that the mod runs here.
package net.minecraft.client.renderer.feature;

public class ModelFeatureRenderer {
    /** The cracks drawn over a block being broken. */
    public static class CrumblingOverlay {
    }
}
