/*
 * Constants naming each entity model layer by a mod-namespaced id plus the "main" layer name,
 * shared between layer registration and the renderers.
 */
package com.lansaza.alterna.client;

import com.lansaza.alterna.Alterna;

import net.minecraft.client.model.geom.ModelLayerLocation;

public final class ModModelLayers {

    private ModModelLayers() {}

    public static final ModelLayerLocation CRAGBACK =
            new ModelLayerLocation(Alterna.id("cragback"), "main");
    public static final ModelLayerLocation TETRA =
            new ModelLayerLocation(Alterna.id("tetra"), "main");
    public static final ModelLayerLocation CRAGBACK_BABY =
            new ModelLayerLocation(Alterna.id("cragback_baby"), "main");
    /**
     * Baby variants get their own ids, so their definitions never overwrite the adult layers.
     */
    public static final ModelLayerLocation TETRA_BABY =
            new ModelLayerLocation(Alterna.id("tetra_baby"), "main");
    public static final ModelLayerLocation ARMOR_OVERLORD =
            new ModelLayerLocation(Alterna.id("armor_overlord"), "main");
}
