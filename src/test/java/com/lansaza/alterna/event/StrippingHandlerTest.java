/*
 * Checks that an axe strips the mod's logs and woods through a handler on the NeoForge game bus.
 * Each log is placed with an X axis in its own level, and an iron axe is used on it through a
 * UseOnContext. It must become its stripped partner and keep the axis. A second test posts a
 * tool-modification event with a shovel ability straight on the bus, then uses the axe on lichen
 * stone, and expects both states to stay the same object.
 */
package com.lansaza.alterna.event;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.lansaza.alterna.block.ModBlocks;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.fml.loading.StandInLauncher;
import net.neoforged.neoforge.common.ItemAbility;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.registries.DeferredHolder;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** B4: an axe strips the mod's logs and woods through the handler the loader put on the game bus. */
class StrippingHandlerTest {
    /**
     * Every test clicks this one position.
     */
    private static final BlockPos POS = new BlockPos(0, 64, 0);

    @BeforeAll
    static void load() {
        StandInLauncher.load();
    }

    private static UseOnContext axeOn(ServerLevel level) {
        // The player is null; the tests rely only on the level, hand, iron axe stack and clicked
        // position.
        return new UseOnContext(level, null, InteractionHand.MAIN_HAND, new ItemStack(Items.IRON_AXE), POS);
    }

    @Test
    void axeStripsEachLogAndKeepsItsAxis() {
        // Each key is a log or wood and its value the block it must strip to. Map.of iteration
        // order is unspecified, which does not matter because each pair gets a fresh level.
        Map<DeferredHolder<Block, Block>, DeferredHolder<Block, Block>> pairs = Map.of(
                ModBlocks.GOBLET_LOG, ModBlocks.GOBLET_STRIPPED_LOG,
                ModBlocks.GOBLET_WOOD, ModBlocks.GOBLET_STRIPPED_WOOD,
                ModBlocks.CANOPRA_LOG, ModBlocks.STRIPPED_CANOPRA_LOG,
                ModBlocks.CANOPRA_WOOD, ModBlocks.STRIPPED_CANOPRA_WOOD,
                ModBlocks.WEAVECAP_LOG, ModBlocks.STRIPPED_WEAVECAP_LOG,
                ModBlocks.WEAVECAP_WOOD, ModBlocks.STRIPPED_WEAVECAP_WOOD);
        pairs.forEach((log, stripped) -> {
            ServerLevel level = new ServerLevel(0);
            // Axis X is not the pillar default of Y, so a stripped state that fell back to the
            // default would fail the axis check.
            level.setBlock(POS, log.get().defaultBlockState().setValue(RotatedPillarBlock.AXIS, Direction.Axis.X), 3);
            assertEquals(InteractionResult.SUCCESS, Items.IRON_AXE.useOn(axeOn(level)));
            BlockState now = level.getBlockState(POS);
            // The log's registry id is the failure message, naming the pair that broke.
            assertSame(stripped.get(), now.getBlock(), log.getId().toString());
            assertEquals(Direction.Axis.X, now.getValue(RotatedPillarBlock.AXIS));
        });
    }

    @Test
    void otherAbilitiesAndUnlistedBlocksAreLeftAlone() {
        ServerLevel level = new ServerLevel(0);
        BlockState log = ModBlocks.GOBLET_LOG.get().defaultBlockState();
        level.setBlock(POS, log, 3);
        // Posting the event directly with shovel_flatten shows how the handler treats an ability
        // other than stripping. getFinalState must still be the same log state object.
        BlockEvent.BlockToolModificationEvent flatten = NeoForge.EVENT_BUS.post(
                new BlockEvent.BlockToolModificationEvent(log, axeOn(level), ItemAbility.get("shovel_flatten")));
        assertSame(log, flatten.getFinalState());

        BlockState stone = ModBlocks.LICHEN_STONE.get().defaultBlockState();
        level.setBlock(POS, stone, 3);
        // Lichen stone has no stripped form, so the axe must return PASS and leave the exact state
        // in place.
        assertEquals(InteractionResult.PASS, Items.IRON_AXE.useOn(axeOn(level)));
        assertSame(stone, level.getBlockState(POS));
    }
}
