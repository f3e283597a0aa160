/*
 * Registers the mod's blocks with a deferred registry that the mod attaches to its event bus.
 * Each holder resolves to its Block only after the block registry event fires. Logs and woods are
 * pillars that keep an axis; plants have no collision; the turf, the nest and the sprout tick
 * randomly.
 */
package com.lansaza.alterna.block;

import java.util.function.Supplier;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.BushBlock;
import net.minecraft.world.level.block.DoublePlantBlock;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.SweetBerryBushBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Holds one static holder per block, created while the class initialises and added to BLOCKS in
 * declaration order. The static helpers only choose the Properties and the block class. ModItems
 * walks BLOCKS.getEntries() to give each block its block item, so a holder added here gets its
 * item with no other change. Alterna's constructor must call register(bus) before the registry
 * events fire, or no holder is ever filled.
 */
public final class ModBlocks {
    private ModBlocks() {}

    /**
     * Declared above the holders on purpose: static fields initialise top to bottom, so moving
     * this line below them would leave it null when their register calls run.
     */
    public static final DeferredRegister<Block> BLOCKS = DeferredRegister.create(BuiltInRegistries.BLOCK, "alterna");

    // --- Lichen savanna ground and plants ---
    public static final DeferredHolder<Block, Block> LICHEN_TURF = register("lichen_turf",
            () -> new LichenTurfBlock(BlockBehaviour.Properties.of().randomTicks()));
    public static final DeferredHolder<Block, Block> LICHEN_STONE = register("lichen_stone",
            () -> new Block(BlockBehaviour.Properties.of()));
    /**
     * Only the two grasses are replaceable, so placing a block into their space overwrites them;
     * the ember cap and violet bush are not.
     */
    public static final DeferredHolder<Block, Block> LICHEN_GRASS = register("lichen_grass",
            () -> new BushBlock(plant().replaceable()));
    public static final DeferredHolder<Block, Block> TALL_LICHEN_GRASS = register("tall_lichen_grass",
            () -> new DoublePlantBlock(plant().replaceable()));
    public static final DeferredHolder<Block, Block> EMBER_CAP = register("ember_cap",
            () -> new BushBlock(plant()));
    public static final DeferredHolder<Block, Block> VIOLET_BUSH = register("violet_bush",
            () -> new BushBlock(plant()));
    /**
     * Without noOcclusion the faces of blocks next to the leaves would be culled and show as
     * holes.
     */
    public static final DeferredHolder<Block, Block> VIOLET_LEAVES = register("violet_leaves",
            () -> new LeavesBlock(BlockBehaviour.Properties.of().noOcclusion()));
    public static final DeferredHolder<Block, Block> WHITE_CURRANT_BERRY_BUSH = register("white_currant_berry_bush",
            () -> new SweetBerryBushBlock(plant()));
    public static final DeferredHolder<Block, Block> PURPLE_SUGAR_CANE = register("purple_sugar_cane",
            () -> new PurpleSugarCaneBlock(plant()));
    /**
     * randomTicks is required because TetraNestBlock does its tending and hatching only in
     * randomTick.
     */
    public static final DeferredHolder<Block, Block> TETRA_NEST = register("tetra_nest",
            () -> new TetraNestBlock(BlockBehaviour.Properties.of().noOcclusion().randomTicks()));

    // --- Weavecap ---
    public static final DeferredHolder<Block, Block> WEAVECAP_LOG = pillar("weavecap_log");
    public static final DeferredHolder<Block, Block> WEAVECAP_WOOD = pillar("weavecap_wood");
    public static final DeferredHolder<Block, Block> STRIPPED_WEAVECAP_LOG = pillar("stripped_weavecap_log");
    public static final DeferredHolder<Block, Block> STRIPPED_WEAVECAP_WOOD = pillar("stripped_weavecap_wood");
    public static final DeferredHolder<Block, Block> WEAVECAP_CAP = register("weavecap_cap",
            () -> new Block(BlockBehaviour.Properties.of()));
    public static final DeferredHolder<Block, Block> WEAVECAP_GILLS = register("weavecap_gills",
            () -> new Block(BlockBehaviour.Properties.of().noOcclusion()));
    /**
     * The sprout grows only from randomTick or bone meal, so dropping randomTicks here would leave
     * bone meal as its only way to grow.
     */
    public static final DeferredHolder<Block, Block> WEAVECAP_SPROUT = register("weavecap_sprout",
            () -> new WeavecapSproutBlock(plant().randomTicks()));

    // --- Goblet and canopra wood ---
    public static final DeferredHolder<Block, Block> GOBLET_LOG = pillar("goblet_log");
    public static final DeferredHolder<Block, Block> GOBLET_WOOD = pillar("goblet_wood");
    public static final DeferredHolder<Block, Block> GOBLET_STRIPPED_LOG = pillar("goblet_stripped_log");
    public static final DeferredHolder<Block, Block> GOBLET_STRIPPED_WOOD = pillar("goblet_stripped_wood");
    public static final DeferredHolder<Block, Block> CANOPRA_LOG = pillar("canopra_log");
    public static final DeferredHolder<Block, Block> CANOPRA_WOOD = pillar("canopra_wood");
    public static final DeferredHolder<Block, Block> STRIPPED_CANOPRA_LOG = pillar("stripped_canopra_log");
    public static final DeferredHolder<Block, Block> STRIPPED_CANOPRA_WOOD = pillar("stripped_canopra_wood");

    /**
     * The name becomes the path under the alterna namespace and must be unique in this register,
     * since ModItems reuses it as the item name. The supplier is only called when the block
     * registry event fires.
     */
    private static DeferredHolder<Block, Block> register(String name, Supplier<? extends Block> block) {
        return BLOCKS.register(name, block);
    }

    private static DeferredHolder<Block, Block> pillar(String name) {
        // RotatedPillarBlock carries the axis property, so logs and woods lie along the axis they
        // are placed on.
        return register(name, () -> new RotatedPillarBlock(BlockBehaviour.Properties.of()));
    }

    /** Plants: walked through, and never a full cube. */
    private static BlockBehaviour.Properties plant() {
        // Each call builds new Properties, so chaining replaceable() or randomTicks() for one
        // plant leaves the other plants unchanged.
        return BlockBehaviour.Properties.of().noCollission();
    }

    public static void register(IEventBus bus) {
        BLOCKS.register(bus);
    }
}
