/*
 * Supplies client rendering for the mod's entities. AlternaClient adds both static methods as
 * mod-bus listeners. One method maps each entity type to its renderer constructor. The other
 * registers the mesh factories that build the model layers keyed in ModModelLayers.
 */
package com.lansaza.alterna.client;

import com.lansaza.alterna.client.model.ArmorOverlordModel;
import com.lansaza.alterna.client.model.CragbackModel;
import com.lansaza.alterna.client.model.TetraModel;
import com.lansaza.alterna.client.render.ArmorOverlordRenderer;
import com.lansaza.alterna.client.render.CragbackRenderer;
import com.lansaza.alterna.client.render.GrappleHookRenderer;
import com.lansaza.alterna.client.render.TetraRenderer;
import com.lansaza.alterna.entity.ModEntities;

import net.minecraft.world.entity.EntityType;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;

public class ModClientEntityEvents {

    /**
     * Each renderer constructor is called later with the renderer context. Any entity type left
     * out here has no renderer on the client.
     */
    public static void registerEntityRenderers(final EntityRenderersEvent.RegisterRenderers event) {
        event.registerEntityRenderer(ModEntities.CLIMBING_ZOMBIE.get(), ClimbingZombieRenderer::new);
        event.registerEntityRenderer(ModEntities.CRAGBACK.get(), CragbackRenderer::new);
        event.registerEntityRenderer(ModEntities.TETRA.get(), TetraRenderer::new);
        event.registerEntityRenderer(ModEntities.ARMOR_OVERLORD.get(), ArmorOverlordRenderer::new);
        event.registerEntityRenderer(ModEntities.GRAPPLE_HOOK.get(), GrappleHookRenderer::new);
    }

    /**
     * Adults and babies use separate layer keys, each with its own mesh factory. A renderer that
     * looks up a key missing here will find no baked model.
     */
    public static void registerLayerDefinitions(final EntityRenderersEvent.RegisterLayerDefinitions event) {
        event.registerLayerDefinition(ModModelLayers.CRAGBACK, CragbackModel::createBodyLayer);
        event.registerLayerDefinition(ModModelLayers.TETRA, TetraModel::createBodyLayer);
        event.registerLayerDefinition(ModModelLayers.CRAGBACK_BABY, CragbackModel::createBabyLayer);
        event.registerLayerDefinition(ModModelLayers.TETRA_BABY, TetraModel::createBabyLayer);
        event.registerLayerDefinition(ModModelLayers.ARMOR_OVERLORD,
                ArmorOverlordModel::createBodyLayer);
    }
}
