// Stand-in for NeoForge's NeoForge class, which holds the game bus, so that the mod runs here.
package net.neoforged.neoforge.common;

import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;

public final class NeoForge {
    private NeoForge() {}

    /** The game bus: in-game events such as ticks, block use and render passes. */
    public static final IEventBus EVENT_BUS = BusBuilder.builder().build();
}
