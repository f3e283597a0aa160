// Stand-in for the game's MultiPlayerGameMode (the client's side of using items), so that the mod runs here.
package net.minecraft.client.multiplayer;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;

public class MultiPlayerGameMode {
    public InteractionResult useItem(LocalPlayer player, InteractionHand hand) {
        return player.getItemInHand(hand).getItem().use(player.level(), player, hand);
    }

    public void releaseUsingItem(LocalPlayer player) { player.releaseUsingItem(); }
}
