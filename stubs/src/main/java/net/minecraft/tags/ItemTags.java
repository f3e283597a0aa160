// Stand-in for the game's ItemTags, so that the mod runs here. Members: data/minecraft/tags/item.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;

public final class ItemTags {
    private ItemTags() {}

    public static final TagKey<Item> FISHES = TagKey.create(Registries.ITEM, Identifier.withDefaultNamespace("fishes"));
}
