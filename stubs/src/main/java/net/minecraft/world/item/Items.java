// Stand-in for the game's Items: the game's own items that the mod and its host paths use, registered under
// minecraft: ids, so that the mod runs here.
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

public final class Items {
    private Items() {}

    public static final Item AIR = register("air", new Item(new Item.Properties()));
    public static final Item BONE_MEAL = register("bone_meal", new BoneMealItem(new Item.Properties()));
    public static final Item SWEET_BERRIES = register("sweet_berries", new Item(new Item.Properties()));
    public static final Item COD = register("cod", new Item(new Item.Properties()));
    public static final Item IRON_AXE = register("iron_axe", new AxeItem(new Item.Properties().durability(250)));

    private static Item register(String name, Item item) {
        return BuiltInRegistries.ITEM.register(Identifier.withDefaultNamespace(name), item);
    }

    public static void bootstrap() {}
}
