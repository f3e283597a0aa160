// Stand-in for the game's FluidState, so that the mod runs here.
package net.minecraft.world.level.material;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.tags.TagKey;

public final class FluidState {
    private final Fluid type;

    FluidState(Fluid type) { this.type = type; }

    public Fluid getType() { return type; }

    public boolean isEmpty() { return type == Fluids.EMPTY; }

    public boolean is(TagKey<Fluid> tag) { return BuiltInRegistries.FLUID.is(tag, type); }
}
