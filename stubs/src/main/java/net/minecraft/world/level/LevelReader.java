// Stand-in for the game's LevelReader, so that the mod runs here.
package net.minecraft.world.level;

public interface LevelReader extends BlockGetter, EntityGetter {
    int getMinY();

    int getMaxY();
}
