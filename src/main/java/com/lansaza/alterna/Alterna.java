/*
 * Common entry point whose constructor attaches the mod's deferred registers to the mod bus, so
 * their entries are created when the registry events fire. It also holds the mod's logger and the
 * helper that builds identifiers in the mod's namespace.
 */
package com.lansaza.alterna;

import com.lansaza.alterna.block.ModBlocks;
import com.lansaza.alterna.entity.ModEntities;
import com.lansaza.alterna.event.ModEntityEvents;
import com.lansaza.alterna.item.ModItems;
import com.lansaza.alterna.sound.ModSounds;

import net.minecraft.resources.Identifier;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Constructed on both sides; the client-only wiring lives in AlternaClient.
 */
@Mod("alterna")
public class Alterna {
    public static final Logger LOGGER = LoggerFactory.getLogger("alterna");

    public Alterna(final IEventBus modBus, final ModContainer container) {
        ModBlocks.register(modBus);
        ModItems.register(modBus);
        ModEntities.register(modBus);
        ModSounds.register(modBus);
        modBus.addListener(ModEntityEvents::registerAttributes);
        modBus.addListener(ModEntityEvents::registerSpawnPlacements);
    }

    /** alterna:path, for bare names and texture paths alike. */
    public static Identifier id(String path) {
        return Identifier.fromNamespaceAndPath("alterna", path);
    }
}
