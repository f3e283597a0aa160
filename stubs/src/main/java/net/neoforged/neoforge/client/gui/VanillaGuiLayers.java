// Stand-in for NeoForge's VanillaGuiLayers (the ids of the game's own HUD layers), so that the mod runs here.
package net.neoforged.neoforge.client.gui;

import java.util.List;

import net.minecraft.resources.Identifier;

public final class VanillaGuiLayers {
    private VanillaGuiLayers() {}

    public static final Identifier CROSSHAIR = Identifier.withDefaultNamespace("crosshair");
    public static final Identifier HOTBAR = Identifier.withDefaultNamespace("hotbar");

    /** The game's layers, bottom first. */
    public static final List<Identifier> ALL = List.of(CROSSHAIR, HOTBAR);
}
