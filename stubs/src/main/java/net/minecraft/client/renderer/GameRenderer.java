// Stand-in for the game's GameRenderer, so that the mod runs here.
package net.minecraft.client.renderer;

import net.minecraft.client.Camera;

public class GameRenderer {
    private final Camera camera = new Camera();

    public Camera getMainCamera() { return camera; }
}
