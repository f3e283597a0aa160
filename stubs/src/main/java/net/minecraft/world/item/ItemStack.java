// Stand-in for the game's ItemStack, so that the mod runs here: an item, a count and the damage taken.
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ItemLike;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack((Item) null, 0);

    private final Item item;
    private int count;
    private int damage;

    public ItemStack(ItemLike item) { this(item, 1); }

    public ItemStack(ItemLike item, int count) {
        this.item = item == null ? null : item.asItem();
        this.count = count;
    }

    public boolean isEmpty() { return item == null || item == Items.AIR || count <= 0; }

    public Item getItem() { return isEmpty() ? Items.AIR : item; }

    public boolean is(Item other) { return getItem() == other; }

    public boolean is(TagKey<Item> tag) { return BuiltInRegistries.ITEM.is(tag, getItem()); }

    public int getCount() { return isEmpty() ? 0 : count; }

    public void setCount(int count) { this.count = count; }

    public void grow(int n) { count += n; }

    public void shrink(int n) { count -= n; }

    /** Uses up n of the stack, unless the user is a creative player. */
    public void consume(int n, LivingEntity user) {
        if (!(user instanceof Player p && p.isCreative())) shrink(n);
    }

    /** Takes damage; a stack worn through breaks and empties the hand. */
    public void hurtAndBreak(int amount, LivingEntity user, InteractionHand hand) {
        // A worn-through stack here just shrinks, and the hand is set empty. The game also plays a
        // break sound and shows particles.
        if (!isDamageableItem() || user instanceof Player p && p.isCreative()) return;
        damage += amount;
        if (damage >= getMaxDamage()) {
            shrink(1);
            damage = 0;
            user.setItemInHand(hand, ItemStack.EMPTY);
        }
    }

    public ItemStack copy() {
        if (isEmpty()) return EMPTY;
        ItemStack copy = new ItemStack(item, count);
        copy.damage = damage;
        return copy;
    }

    public int getMaxDamage() { return getItem().getMaxDamage(); }

    public boolean isDamageableItem() { return getMaxDamage() > 0; }

    public int getDamageValue() { return damage; }

    public void setDamageValue(int damage) { this.damage = damage; }

    public int getUseDuration(LivingEntity entity) { return getItem().getUseDuration(this, entity); }

    @Override public String toString() { return getCount() + " " + getItem(); }
}
