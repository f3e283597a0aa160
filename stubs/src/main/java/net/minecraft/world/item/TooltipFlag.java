// Stand-in for the game's TooltipFlag (plain or advanced tooltips), so that the mod runs here.
package net.minecraft.world.item;

public interface TooltipFlag {
    TooltipFlag NORMAL = () -> false;

    boolean isAdvanced();
}
