/*
 * Defines the cragplate armor material: the tag of items that repair it, the equipment asset key
 * for its worn model, and its stats. The defense helper turns five per-slot numbers into the
 * per-type map that ArmorMaterial expects.
 */
package com.lansaza.alterna.item;

import com.lansaza.alterna.Alterna;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.equipment.ArmorMaterial;
import net.minecraft.world.item.equipment.ArmorType;
import net.minecraft.world.item.equipment.EquipmentAsset;
import net.minecraft.world.item.equipment.EquipmentAssets;

public final class ModArmorMaterials {
    public static final TagKey<Item> REPAIRS_CRAGPLATE =
            TagKey.create(Registries.ITEM, Alterna.id("repairs_cragplate_armor"));

    public static final ResourceKey<EquipmentAsset> CRAGPLATE_ASSET =
            ResourceKey.create(EquipmentAssets.ROOT_ID, Alterna.id("cragplate"));

    /**
     * The arguments in order are durability multiplier 28, defense per slot, enchantability 10,
     * equip sound, toughness 2.5, knockback resistance 0.08, the repair tag and the asset key.
     */
    public static final ArmorMaterial CRAGPLATE = new ArmorMaterial(
            28,
            defense(3, 6, 7, 3, 9),
            10,
            SoundEvents.ARMOR_EQUIP_NETHERITE,
            2.5F,
            0.08F,
            REPAIRS_CRAGPLATE,
            CRAGPLATE_ASSET);

    /**
     * The parameter order is boots, leggings, chestplate, helmet, body. Callers must follow it, so
     * cragplate gets chestplate 7, helmet 3 and body 9.
     */
    private static Map<ArmorType, Integer> defense(int boots, int leggings, int chestplate, int helmet, int body) {
        Map<ArmorType, Integer> map = new EnumMap<>(ArmorType.class);
        map.put(ArmorType.BOOTS, boots);
        map.put(ArmorType.LEGGINGS, leggings);
        map.put(ArmorType.CHESTPLATE, chestplate);
        map.put(ArmorType.HELMET, helmet);
        map.put(ArmorType.BODY, body);
        return map;
    }

    private ModArmorMaterials() {}
}
