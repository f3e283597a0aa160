// Stand-in for the game's ServerBossEvent, so that the mod runs here: a boss bar and the players who see it.
package net.minecraft.server.level;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.world.BossEvent;

public class ServerBossEvent extends BossEvent {
    private final Set<ServerPlayer> players = new LinkedHashSet<>();

    public ServerBossEvent(UUID id, Component name, BossBarColor color, BossBarOverlay overlay) {
        super(id, name, color, overlay);
    }

    public void addPlayer(ServerPlayer player) {
        // The game also sends the bar to the player's client. Here the two sets only record it.
        players.add(player);
        player.bossEvents.add(this);
    }

    public void removePlayer(ServerPlayer player) {
        players.remove(player);
        player.bossEvents.remove(this);
    }

    public void removeAllPlayers() {
        for (ServerPlayer p : players) p.bossEvents.remove(this);
        players.clear();
    }

    public Collection<ServerPlayer> getPlayers() { return Collections.unmodifiableSet(players); }
}
