// Stand-in for NeoForge's ItemAbilities, so that the mod runs here.
package net.neoforged.neoforge.common;

public final class ItemAbilities {
    private ItemAbilities() {}

    public static final ItemAbility AXE_STRIP = ItemAbility.get("axe_strip");
}
