// Stand-in for NeoForge's ItemAbility (an action a tool can perform), so that the mod runs here.
package net.neoforged.neoforge.common;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class ItemAbility {
    private static final Map<String, ItemAbility> BY_NAME = new ConcurrentHashMap<>();

    private final String name;

    private ItemAbility(String name) { this.name = name; }

    /** The one ability of this name. */
    public static ItemAbility get(String name) { return BY_NAME.computeIfAbsent(name, ItemAbility::new); }

    public String name() { return name; }

    @Override public String toString() { return "ItemAbility[" + name + "]"; }
}
