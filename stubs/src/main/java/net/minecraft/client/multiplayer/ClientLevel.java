// Stand-in for the game's ClientLevel, the client side of a level, so that the mod runs here. Its entities tick
// without their server AI: what the server decides reaches them as motion, entity events and synced data.
package net.minecraft.client.multiplayer;

import java.util.List;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public class ClientLevel extends Level {
    public ClientLevel(long seed) {
        super(true, seed);
    }

    /** The level's entities, without the parts of multipart ones, which are not drawn. */
    public List<Entity> entitiesForRendering() {
        return entities.stream().filter(e -> !e.isRemoved()).toList();
    }

    public void tick() {
        gameTime++;
        tickEntities();
    }
}
