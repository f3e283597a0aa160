// Stand-in for the game's SyncedDataHolder, so that the mod runs here.
package net.minecraft.network.syncher;

public interface SyncedDataHolder {
}
