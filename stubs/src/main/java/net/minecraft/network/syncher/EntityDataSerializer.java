// Stand-in for the game's EntityDataSerializer, so that the mod runs here: it names the type of a synced value.
package net.minecraft.network.syncher;

public interface EntityDataSerializer<T> {
}
