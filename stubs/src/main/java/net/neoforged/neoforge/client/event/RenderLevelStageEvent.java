// Stand-in for NeoForge's RenderLevelStageEvent, posted on the game bus as a frame draws the level, so that the mod
// runs here.
package net.neoforged.neoforge.client.event;

import net.neoforged.bus.api.Event;

public abstract class RenderLevelStageEvent extends Event {
    /** After the translucent particles of the level. */
    public static class AfterTranslucentParticles extends RenderLevelStageEvent {
    }
}
