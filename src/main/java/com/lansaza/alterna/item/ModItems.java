/*
 * Registers the mod's items with a deferred registry that the mod attaches to its event bus: the
 * scanner, the crag plate and its armour, the white currant berries, and one block item for every
 * block in ModBlocks, under the block's own name. Each holder resolves to its Item only after the
 * item registry event fires, which comes after the block registry event.
 */
package com.lansaza.alterna.item;

import com.lansaza.alterna.block.ModBlocks;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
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

    // --- Cragplate armour ---
    public static final DeferredHolder<Item, Item> CRAGPLATE_HELMET = armor("cragplate_helmet", ArmorType.HELMET);
    public static final DeferredHolder<Item, Item> CRAGPLATE_CHESTPLATE = armor("cragplate_chestplate", ArmorType.CHESTPLATE);
    public static final DeferredHolder<Item, Item> CRAGPLATE_LEGGINGS = armor("cragplate_leggings", ArmorType.LEGGINGS);
    public static final DeferredHolder<Item, Item> CRAGPLATE_BOOTS = armor("cragplate_boots", ArmorType.BOOTS);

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
