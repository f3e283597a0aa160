/*
 * Checks the four cragplate armour pieces. Each must report its slot and defence, and accept crag
 * plate but refuse white currant berries as a repair item. One helper holds the assertions, and
 * the test calls it once per slot.
 */
package com.lansaza.alterna.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.fml.loading.StandInLauncher;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** I4: each cragplate piece gives its slot's defence and is repaired with the tagged crag plate. */
class CragplateArmorTest {

    @BeforeAll
    static void load() {
        StandInLauncher.load();
    }

    /**
     * Tests repair against one accepted and one refused item, so a piece that accepted any item
     * would also fail.
     */
    private static void piece(Item item, EquipmentSlot slot, int defense) {
        assertEquals(slot, item.getEquipmentSlot());
        assertEquals(defense, item.getDefense());
        ItemStack stack = new ItemStack(item);
        assertTrue(item.isValidRepairItem(stack, new ItemStack(ModItems.CRAG_PLATE.get())));
        assertFalse(item.isValidRepairItem(stack, new ItemStack(ModItems.WHITE_CURRANT_BERRIES.get())));
    }

    @Test
    void piecesDefendTheirSlotAndTakeCragPlateForRepair() {
        // Defence values run 3, 7, 6 and 3 from head to feet, 19 for the full set.
        piece(ModItems.CRAGPLATE_HELMET.get(), EquipmentSlot.HEAD, 3);
        piece(ModItems.CRAGPLATE_CHESTPLATE.get(), EquipmentSlot.CHEST, 7);
        piece(ModItems.CRAGPLATE_LEGGINGS.get(), EquipmentSlot.LEGS, 6);
        piece(ModItems.CRAGPLATE_BOOTS.get(), EquipmentSlot.FEET, 3);
    }
}
