// Stand-in for the game's ServerPlayer, the server's copy of a player, so that the mod runs here.
package net.minecraft.server.level;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.world.BossEvent;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
    public final ServerPlayerGameMode gameMode = new ServerPlayerGameMode(this);
    final Set<BossEvent> bossEvents = new LinkedHashSet<>();

    public ServerPlayer(ServerLevel level) {
        super(level);
    }

    /** The boss bars this player's screen shows. */
    public Set<BossEvent> visibleBossEvents() { return Collections.unmodifiableSet(bossEvents); }
}
