// Stand-in for the game's Packet, so that the mod runs here. Nothing is sent over a network here.
package net.minecraft.network.protocol;

public interface Packet<T> {
}
