/*
 * Registers the mod's items with a deferred registry that the mod attaches to its event bus: the
 * scanner, the crag plate and its armour, the white currant berries, and one block item for every
 * block in ModBlocks, under the block's own name. Each holder resolves to its Item only after the
 * item registry event fires, which comes after the block registry event.
 */
package com.lansaza.alterna.item;

import com.lansaza.alterna.block.ModBlocks;
import com.lansaza.alterna.entity.ModEntities;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.SpawnEggItem;
import net.minecraft.world.item.equipment.ArmorType;
import net.minecraft.world.level.block.Block;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModItems {
    private ModItems() {}

    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(BuiltInRegistries.ITEM, "alterna");

    public static final DeferredHolder<Item, Item> SCANNER = ITEMS.register("scanner",
            () -> new ScannerItem(new Item.Properties().stacksTo(1)));
    public static final DeferredHolder<Item, Item> CRAG_PLATE = ITEMS.register("crag_plate",
            () -> new Item(new Item.Properties()));
    public static final DeferredHolder<Item, Item> WHITE_CURRANT_BERRIES = ITEMS.register("white_currant_berries",
            () -> new Item(new Item.Properties()));

    public static final DeferredHolder<Item, Item> OVERLORD_GRAPPLE = ITEMS.register("overlord_grapple",
            () -> new GrappleItem(new Item.Properties().durability(384)));

    // --- Cragplate armour ---
    public static final DeferredHolder<Item, Item> CRAGPLATE_HELMET = armor("cragplate_helmet", ArmorType.HELMET);
    public static final DeferredHolder<Item, Item> CRAGPLATE_CHESTPLATE = armor("cragplate_chestplate", ArmorType.CHESTPLATE);
    public static final DeferredHolder<Item, Item> CRAGPLATE_LEGGINGS = armor("cragplate_leggings", ArmorType.LEGGINGS);
    public static final DeferredHolder<Item, Item> CRAGPLATE_BOOTS = armor("cragplate_boots", ArmorType.BOOTS);

    // --- Spawn eggs (the scanner's icons for its fauna entries) ---
    public static final DeferredHolder<Item, Item> CRAGBACK_SPAWN_EGG = ITEMS.register("cragback_spawn_egg",
            () -> new SpawnEggItem(ModEntities.CRAGBACK.get(), new Item.Properties()));
    public static final DeferredHolder<Item, Item> TETRA_SPAWN_EGG = ITEMS.register("tetra_spawn_egg",
            () -> new SpawnEggItem(ModEntities.TETRA.get(), new Item.Properties()));
    public static final DeferredHolder<Item, Item> ARMOR_OVERLORD_SPAWN_EGG = ITEMS.register("armor_overlord_spawn_egg",
            () -> new SpawnEggItem(ModEntities.ARMOR_OVERLORD.get(), new Item.Properties()));
    public static final DeferredHolder<Item, Item> CLIMBING_ZOMBIE_SPAWN_EGG = ITEMS.register("climbing_zombie_spawn_egg",
            () -> new SpawnEggItem(ModEntities.CLIMBING_ZOMBIE.get(), new Item.Properties()));

    static {
        // Runs after the fields above; every block gets its item under the same name.
        for (DeferredHolder<Block, ? extends Block> block : ModBlocks.BLOCKS.getEntries()) {
            ITEMS.register(block.getId().getPath(), () -> new BlockItem(block.get(), new Item.Properties()));
        }
    }

    private static DeferredHolder<Item, Item> armor(String name, ArmorType type) {
        return ITEMS.register(name, () -> new Item(new Item.Properties().humanoidArmor(ModArmorMaterials.CRAGPLATE, type)));
    }

    public static void register(IEventBus bus) {
        ITEMS.register(bus);
    }
}
