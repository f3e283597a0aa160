/*
 * Reacts to axe-strip tool events on the game event bus by swapping the mod's log and wood blocks
 * for their stripped counterparts. The handler looks each block up in a lazily built map from
 * source block to a supplier of its stripped block. It then copies the pillar axis so that a
 * sideways log stays sideways. Blocks missing from the map, and any ability other than axe
 * stripping, leave the event untouched.
 */
package com.lansaza.alterna.event;

import com.lansaza.alterna.block.ModBlocks;

import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.common.ItemAbilities;
import net.neoforged.neoforge.event.level.BlockEvent;

/**
 * Turns the mod's logs and woods into their stripped forms when an axe strips
 * them, keeping the original axis.
 */
@EventBusSubscriber(modid = "alterna")
public final class StrippingHandler {
    /**
     * Keys are resolved Block instances. Values stay as suppliers and are resolved only when a
     * strip happens.
     */
    private static Map<Block, Supplier<? extends Block>> map;

    // Built lazily so the block registry is populated before lookup.
    private static Map<Block, Supplier<? extends Block>> map() {
        if (map == null) {
            // Map.of throws on duplicate keys, so each source block may appear only once in this
            // list.
            map = Map.of(
                    ModBlocks.GOBLET_LOG.get(), ModBlocks.GOBLET_STRIPPED_LOG,
                    ModBlocks.GOBLET_WOOD.get(), ModBlocks.GOBLET_STRIPPED_WOOD,
                    ModBlocks.CANOPRA_LOG.get(), ModBlocks.STRIPPED_CANOPRA_LOG,
                    ModBlocks.CANOPRA_WOOD.get(), ModBlocks.STRIPPED_CANOPRA_WOOD,
                    ModBlocks.WEAVECAP_LOG.get(), ModBlocks.STRIPPED_WEAVECAP_LOG,
                    ModBlocks.WEAVECAP_WOOD.get(), ModBlocks.STRIPPED_WEAVECAP_WOOD
            );
        }
        return map;
    }

    @SubscribeEvent
    public static void onToolModify(BlockEvent.BlockToolModificationEvent event) {
        // Other abilities, such as shovel flattening or hoe tilling, pass through unchanged.
        if (event.getItemAbility() != ItemAbilities.AXE_STRIP) {
            return;
        }
        BlockState state = event.getState();
        // The lookup goes by Block rather than BlockState, so every state of a listed block
        // matches.
        Supplier<? extends Block> stripped = map().get(state.getBlock());
        if (stripped == null) {
            return;
        }
        BlockState result = stripped.get().defaultBlockState();
        // Both states must carry AXIS. For example, a log placed along X becomes a stripped log
        // along X instead of the default Y.
        if (state.hasProperty(RotatedPillarBlock.AXIS) && result.hasProperty(RotatedPillarBlock.AXIS)) {
            result = result.setValue(RotatedPillarBlock.AXIS,
                    state.getValue(RotatedPillarBlock.AXIS));
        }
        // Each early return skips this call, which leaves the event's result as it was.
        event.setFinalState(result);
    }

    private StrippingHandler() {}
}
