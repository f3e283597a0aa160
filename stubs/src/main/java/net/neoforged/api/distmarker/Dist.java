// Stand-in for NeoForge's Dist (the physical side), so that the mod runs here.
package net.neoforged.api.distmarker;

public enum Dist {
    CLIENT,
    DEDICATED_SERVER
}
