// Stand-in for the game's RenderTypes, so that the mod runs here.
package net.minecraft.client.renderer.rendertype;

import net.minecraft.resources.Identifier;

public final class RenderTypes {
    private RenderTypes() {}

    public static RenderType entityCutoutNoCull(Identifier texture) { return new RenderType("entity_cutout_no_cull", texture); }

    public static RenderType entityTranslucent(Identifier texture) { return new RenderType("entity_translucent", texture); }

    public static RenderType eyes(Identifier texture) { return new RenderType("eyes", texture); }

    /**
     * The u and v arguments are ignored here, whereas the game uses them to offset the swirling
     * texture.
     */
    public static RenderType energySwirl(Identifier texture, float u, float v) {
        return new RenderType("energy_swirl", texture);
    }

    public static RenderType lines() { return new RenderType("lines", null); }

    public static RenderType debugQuads() { return new RenderType("debug_quads", null); }
}
