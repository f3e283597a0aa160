// Stand-in for the game's EntityGetter, so that the mod runs here.
package net.minecraft.world.level;

public interface EntityGetter {
}
