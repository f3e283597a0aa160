// Stand-in for the game's Fluid, so that the mod runs here.
package net.minecraft.world.level.material;

public class Fluid {
    private final FluidState defaultState = new FluidState(this);

    public FluidState defaultFluidState() { return defaultState; }
}
