/*
 * Checks Weavecap trees in a level held in memory: a world-generation placement clipped to a box
 * must keep all its wood, caps and vines inside that box, a small tree's strand cores must lie
 * inside their strands, and bone meal must grow a sprout only where nothing blocks it from above.
 * Each test lays its own ground, places or grows a tree, then reads blocks back, mostly through
 * count. The launcher is loaded once, before any test runs.
 */
package com.lansaza.alterna.worldgen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lansaza.alterna.Scenes;
import com.lansaza.alterna.block.ModBlocks;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.neoforged.fml.loading.StandInLauncher;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** W3 and B5: Weavecaps placed by world generation and grown from a sprout. */
class WeavecapTreeTest {

    @BeforeAll
    static void load() {
        StandInLauncher.load();
    }

    /**
     * Tallies the cells of box whose state is block, with both corners included. For example, the
     * box from (1, 64, -40) to (40, 200, 40) covers 40 × 137 × 81 = 443,880 cells.
     */
    private static int count(ServerLevel level, BoundingBox box, net.minecraft.world.level.block.Block block) {
        int n = 0;
        for (BlockPos p : BlockPos.betweenClosed(box.minX(), box.minY(), box.minZ(), box.maxX(), box.maxY(), box.maxZ())) {
            if (level.getBlockState(p).is(block)) n++;
        }
        return n;
    }

    @Test
    void clippedWeavecapStaysInItsBoxAndHangsVines() {
        ServerLevel level = new ServerLevel(0);
        Scenes.floor(level, ModBlocks.LICHEN_TURF.get(), 40);
        BlockPos base = new BlockPos(0, 64, 0);
        // The clip ends at x = 0, so a giant tree based at x = 0 is cut through its trunk column.
        // The outside box below starts one block past that edge.
        BoundingBox clip = new BoundingBox(-40, 0, -40, 0, 255, 40);
        WeavecapTree.placeClipped(level, 77L, base, WeavecapGeometry.Size.GIANT, clip);
        // The all box spans both sides of the cut, so it counts whatever was placed inside the
        // clip.
        BoundingBox all = new BoundingBox(-40, 64, -40, 40, 200, 40);
        BoundingBox outside = new BoundingBox(1, 64, -40, 40, 200, 40);
        assertTrue(count(level, all, ModBlocks.WEAVECAP_LOG.get()) > 0, "wood placed");
        // Vines count as well, so vines hung from wood at the clip edge must not spill across into
        // x = 1.
        assertEquals(0, count(level, outside, ModBlocks.WEAVECAP_LOG.get()) + count(level, outside, ModBlocks.WEAVECAP_WOOD.get())
                + count(level, outside, ModBlocks.WEAVECAP_CAP.get()) + count(level, outside, Blocks.VINE), "nothing outside");
        assertTrue(count(level, all, Blocks.VINE) > 0, "vines hang from the wood");
    }

    @Test
    void strandCoresAreWoodAndTheirSurfaceLogs() {
        ServerLevel level = new ServerLevel(0);
        // Fills solid dirt from y 44 up to just under the tree's base at y 64, so the tree has
        // ground to grow from.
        for (BlockPos p : BlockPos.betweenClosed(-20, 44, -20, 20, 63, 20)) level.setBlock(p, Blocks.DIRT.defaultBlockState(), 3);
        WeavecapGeometry tree = WeavecapGeometry.build(5L, new BlockPos(0, 64, 0), WeavecapGeometry.Size.SMALL);
        WeavecapGeometry.Sink into = WeavecapTree.levelSink(level);
        java.util.List<BlockPos> cores = new java.util.ArrayList<>();
        // Wraps the level sink so that each write is seen before it is passed on. Status is passed
        // through unchanged, so the tree sees the same level it would without the wrapper.
        tree.place(new WeavecapGeometry.Sink() {
            @Override public int status(int x, int y, int z) { return into.status(x, y, z); }

            @Override public void put(int x, int y, int z, WeavecapGeometry.Kind kind) {
                // Wood written into a free cell is a strand's core; wood over wood is a crossing.
                if (kind == WeavecapGeometry.Kind.WOOD && into.status(x, y, z) != 3) cores.add(new BlockPos(x, y, z));
                into.put(x, y, z, kind);
            }
        }, null);
        assertTrue(count(level, tree.bounds(), ModBlocks.WEAVECAP_LOG.get()) > 0);
        // A core lies more than a block inside its strand, so it never has open air on two opposite sides,
        // as the single cell across a thin strand does.
        for (BlockPos p : cores) {
            // Three axes are enough, because each check also looks at the opposite side: down,
            // west and north.
            for (net.minecraft.core.Direction d : new net.minecraft.core.Direction[]{
                    net.minecraft.core.Direction.UP, net.minecraft.core.Direction.EAST, net.minecraft.core.Direction.SOUTH}) {
                assertFalse(level.getBlockState(p.relative(d)).isAir() && level.getBlockState(p.relative(d.getOpposite())).isAir(),
                        "a thin strand with a wood middle at " + p);
            }
        }
    }

    @Test
    void sproutGrowsOnBoneMealWhenThereIsRoom() {
        ServerLevel level = new ServerLevel(0);
        Scenes.floor(level, ModBlocks.LICHEN_TURF.get(), 20);
        BlockPos open = new BlockPos(0, 64, 0);
        BlockPos roofed = new BlockPos(10, 64, 10);
        level.setBlock(open, ModBlocks.WEAVECAP_SPROUT.get().defaultBlockState(), 3);
        level.setBlock(roofed, ModBlocks.WEAVECAP_SPROUT.get().defaultBlockState(), 3);
        // Dirt five blocks above the roofed sprout is what should stop it from growing.
        level.setBlock(roofed.above(5), Blocks.DIRT.defaultBlockState(), 3);
        ItemStack meal = new ItemStack(Items.BONE_MEAL, 64);
        // Both sprouts get the same twenty uses, so if the roofed one fails to grow, the cause
        // cannot be that it got fewer tries.
        for (int i = 0; i < 20; i++) {
            Items.BONE_MEAL.useOn(new UseOnContext(level, null, InteractionHand.MAIN_HAND, meal, open));
            Items.BONE_MEAL.useOn(new UseOnContext(level, null, InteractionHand.MAIN_HAND, meal, roofed));
        }
        // The box stops at x and z = 8, which leaves out the roofed sprout at (10, 64, 10). Any
        // logs counted here therefore come from the open sprout.
        assertTrue(count(level, new BoundingBox(-10, 64, -10, 8, 90, 8), ModBlocks.WEAVECAP_LOG.get()) > 0, "grew");
        assertFalse(level.getBlockState(open).is(ModBlocks.WEAVECAP_SPROUT.get()), "the sprout gave way to its tree");
        assertTrue(level.getBlockState(roofed).is(ModBlocks.WEAVECAP_SPROUT.get()), "no room under the roof");
        // Checks that no trunk started under the roof, as well as that the sprout stayed.
        assertFalse(level.getBlockState(roofed.above()).is(ModBlocks.WEAVECAP_LOG.get()));
    }
}
