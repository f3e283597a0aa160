// Stand-in for the game's Item, so that the mod runs here: its properties, the hooks of its use, and for armour the
// slot, defence and repair tag its material gives.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.item.equipment.ArmorMaterial;
import net.minecraft.world.item.equipment.ArmorType;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;

public class Item implements ItemLike {
    /** The item that places each block. */
    public static final Map<Block, Item> BY_BLOCK = new HashMap<>();

    private final int maxStackSize;
    private final int maxDamage;
    private final TagKey<Item> repairable;
    private final ArmorType armorType;
    private final ArmorMaterial armorMaterial;

    public Item(Properties properties) {
        this.maxStackSize = properties.maxDamage > 0 ? 1 : properties.maxStackSize;
        this.maxDamage = properties.maxDamage;
        this.repairable = properties.repairable;
        this.armorType = properties.armorType;
        this.armorMaterial = properties.armorMaterial;
    }

    @Override public Item asItem() { return this; }

    public ItemStack getDefaultInstance() { return new ItemStack(this); }

    public int getMaxStackSize() { return maxStackSize; }

    public int getMaxDamage() { return maxDamage; }

    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        return InteractionResult.PASS;
    }

    public InteractionResult useOn(UseOnContext context) {
        return InteractionResult.PASS;
    }

    public void onUseTick(Level level, LivingEntity entity, ItemStack stack, int ticksRemaining) {
    }

    public void onStopUsing(ItemStack stack, LivingEntity entity, int count) {
    }

    public void releaseUsing(ItemStack stack, Level level, LivingEntity entity, int ticksRemaining) {
    }

    public int getUseDuration(ItemStack stack, LivingEntity entity) {
        return 0;
    }

    public ItemUseAnimation getUseAnimation(ItemStack stack) {
        return ItemUseAnimation.NONE;
    }

    public void appendHoverText(ItemStack stack, TooltipContext context, TooltipDisplay tooltipDisplay,
                                Consumer<Component> tooltip, TooltipFlag flag) {
    }

    public boolean isValidRepairItem(ItemStack stack, ItemStack repair) {
        return repairable != null && repair.is(repairable);
    }

    /** The slot an armour piece is worn in, or null for an item that is not worn. */
    public EquipmentSlot getEquipmentSlot() {
        return armorType == null ? null : armorType.getSlot();
    }

    /** The armour points the piece gives while worn. */
    public int getDefense() {
        return armorType == null ? 0 : armorMaterial.defense().getOrDefault(armorType, 0);
    }

    @Override public String toString() { return String.valueOf(BuiltInRegistries.ITEM.getKey(this)); }

    /** What a tooltip is shown in. */
    public static class TooltipContext {
        public static final TooltipContext EMPTY = new TooltipContext();
    }

    public static class Properties {
        int maxStackSize = 64;
        int maxDamage;
        TagKey<Item> repairable;
        ArmorType armorType;
        ArmorMaterial armorMaterial;

        public Properties stacksTo(int size) {
            maxStackSize = size;
            return this;
        }

        public Properties durability(int damage) {
            maxDamage = damage;
            return this;
        }

        public Properties repairable(TagKey<Item> tag) {
            repairable = tag;
            return this;
        }

        /** Armour worn in the type's slot, with the material's defence, durability and repair tag. */
        public Properties humanoidArmor(ArmorMaterial material, ArmorType type) {
            armorMaterial = material;
            armorType = type;
            // Only durability and the repair tag come from the material here. The game also makes
            // the piece wearable in its slot and gives armour, toughness and knockback resistance
            // attributes and enchantability.
            return durability(type.getDurability(material.durability())).repairable(material.repairIngredient());
        }
    }
}
