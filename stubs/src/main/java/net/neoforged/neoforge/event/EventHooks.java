// Stand-in for NeoForge's EventHooks, so that the mod runs here.
package net.neoforged.neoforge.event;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;

public final class EventHooks {
    private EventHooks() {}

    /** Whether the entity may break or change blocks: the level's mob-griefing rule. */
    public static boolean canEntityGrief(ServerLevel level, Entity entity) {
        return level.isMobGriefing();
    }
}
