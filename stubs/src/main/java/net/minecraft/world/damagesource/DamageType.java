// Stand-in for the game's DamageType, so that the mod runs here.
package net.minecraft.world.damagesource;

public record DamageType(String msgId) {
}
