// Stand-in for the game's Camera, so that the mod runs here: it sits at the player's eyes.
package net.minecraft.client;

import net.minecraft.world.phys.Vec3;

public class Camera {
    public Vec3 position() {
        Minecraft mc = Minecraft.getInstance();
        return mc.player == null ? Vec3.ZERO : mc.player.getEyePosition(mc.getDeltaTracker().getGameTimeDeltaPartialTick(false));
    }
}
