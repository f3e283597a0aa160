// Stand-in for the game's EquipmentAsset (the worn model of armour), so that the mod runs here.
package net.minecraft.world.item.equipment;

public interface EquipmentAsset {
}
