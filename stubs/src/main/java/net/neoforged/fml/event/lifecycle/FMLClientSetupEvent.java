// Stand-in for NeoForge's FMLClientSetupEvent, posted on the mod bus last, so that the mod runs here.
package net.neoforged.fml.event.lifecycle;

import net.neoforged.bus.api.Event;

public class FMLClientSetupEvent extends Event {
}
