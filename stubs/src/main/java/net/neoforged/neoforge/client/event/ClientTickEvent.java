// Stand-in for NeoForge's ClientTickEvent, posted on the game bus every client tick, so that the mod runs here.
package net.neoforged.neoforge.client.event;

import net.neoforged.bus.api.Event;

public abstract class ClientTickEvent extends Event {
    /** After the client's tick. */
    public static class Post extends ClientTickEvent {
    }
}
