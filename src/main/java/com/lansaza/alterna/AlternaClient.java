/*
 * Client-only entry point whose constructor wires client handlers onto two event buses. Mod-bus
 * listeners run once during loading to register entity renderers, model layer definitions and
 * scanner layers. Game-bus listeners run repeatedly during play for the scanner tick, level-render
 * effects and living-entity render hooks. A configuration screen factory is also attached to the
 * mod container.
 */
package com.lansaza.alterna;

import com.lansaza.alterna.client.IceFreezeRenderer;
import com.lansaza.alterna.client.ModClientEntityEvents;
import com.lansaza.alterna.client.TetheredEffectRenderer;
import com.lansaza.alterna.client.scanner.ScannerClient;
import com.lansaza.alterna.client.scanner.ScannerFx;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.gui.ConfigurationScreen;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import net.neoforged.neoforge.common.NeoForge;

/**
 * Marking the mod class for Dist.CLIENT means it is only constructed on the physical client, so
 * the client-only renderers it references never load on a dedicated server.
 */
@Mod(value = "alterna", dist = Dist.CLIENT)
public class AlternaClient {

    public AlternaClient(final ModContainer container, final IEventBus modBus) {
        container.registerExtensionPoint(IConfigScreenFactory.class, ConfigurationScreen::new);
        modBus.addListener(this::onClientSetup);
        modBus.addListener(ModClientEntityEvents::registerEntityRenderers);
        modBus.addListener(ModClientEntityEvents::registerLayerDefinitions);
        modBus.addListener(ScannerClient::registerLayers);
        modBus.addListener(ScannerClient::addLayers);

        // NeoForge.EVENT_BUS carries in-game events such as ticks and render passes, while modBus
        // carries the one-off registration events above.
        NeoForge.EVENT_BUS.addListener(ScannerClient::onClientTick);
        NeoForge.EVENT_BUS.addListener(ScannerFx::onRenderLevel);
        NeoForge.EVENT_BUS.addListener(IceFreezeRenderer::onRenderLiving);
        NeoForge.EVENT_BUS.addListener(TetheredEffectRenderer::onRenderLiving);
    }

    private void onClientSetup(final FMLClientSetupEvent event) {
        Alterna.LOGGER.info("HELLO FROM CLIENT SETUP");
    }
}
