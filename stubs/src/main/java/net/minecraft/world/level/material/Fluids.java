// Stand-in for the game's Fluids, registered under minecraft: ids, so that the mod runs here.
package net.minecraft.world.level.material;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

public final class Fluids {
    private Fluids() {}

    public static final Fluid EMPTY = register("empty");
    public static final Fluid WATER = register("water");
    public static final Fluid LAVA = register("lava");

    private static Fluid register(String name) {
        return BuiltInRegistries.FLUID.register(Identifier.withDefaultNamespace(name), new Fluid());
    }

    public static void bootstrap() {}
}
