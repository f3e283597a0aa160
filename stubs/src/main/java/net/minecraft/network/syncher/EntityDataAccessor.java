// Stand-in for the game's EntityDataAccessor (the key of one synced value), so that the mod runs here.
package net.minecraft.network.syncher;

public record EntityDataAccessor<T>(int id, EntityDataSerializer<T> serializer) {
}
