// Stand-in for the game's EquipmentSlot, so that the mod runs here.
package net.minecraft.world.entity;

public enum EquipmentSlot { MAINHAND, OFFHAND, FEET, LEGS, CHEST, HEAD, BODY }
