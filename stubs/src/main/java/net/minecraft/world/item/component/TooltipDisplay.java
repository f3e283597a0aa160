// Stand-in for the game's TooltipDisplay (which tooltip parts show), so that the mod runs here.
package net.minecraft.world.item.component;

public class TooltipDisplay {
    public static final TooltipDisplay DEFAULT = new TooltipDisplay();
}
