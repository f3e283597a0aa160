// Stand-in for the game's LocalPlayer, the player this client controls, so that the mod runs here.
package net.minecraft.client.player;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.player.Player;

public class LocalPlayer extends Player {
    public LocalPlayer(ClientLevel level) {
        super(level);
    }

    /** This client moves its own player. */
    @Override public boolean isLocalInstanceAuthoritative() { return true; }

    public HumanoidArm getMainArm() { return HumanoidArm.RIGHT; }
}
