// Stand-in for the game's OverlayTexture, so that the mod runs here.
package net.minecraft.client.renderer.texture;

public final class OverlayTexture {
    private OverlayTexture() {}

    /** No hurt tint and no white flash. */
    public static final int NO_OVERLAY = 10 << 16;
}
