// Stand-in for the game's ServerEntity (an entity's network tracker), so that the mod runs here.
package net.minecraft.server.level;

public class ServerEntity {
}
