// Stand-in for the game's ClientGamePacketListener, so that the mod runs here.
package net.minecraft.network.protocol.game;

public interface ClientGamePacketListener {
}
