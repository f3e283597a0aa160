// Stand-in for the game's ItemLike, so that the mod runs here.
package net.minecraft.world.level;

import net.minecraft.world.item.Item;

public interface ItemLike {
    Item asItem();
}
