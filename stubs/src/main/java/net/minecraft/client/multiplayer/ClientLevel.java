// Stand-in for the game's ClientLevel, the client side of a level, so that the mod runs here. Its entities tick
// without their server AI: what the server decides reaches them as motion, entity events and synced data.
package net.minecraft.client.multiplayer;

import net.minecraft.world.level.Level;

public class ClientLevel extends Level {
    public ClientLevel(long seed) {
        super(true, seed);
    }

    public void tick() {
        gameTime++;
        tickEntities();
    }
}
