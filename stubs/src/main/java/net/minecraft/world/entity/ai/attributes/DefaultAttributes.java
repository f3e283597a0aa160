// Stand-in for the game's DefaultAttributes, so that the mod runs here: each living entity type's attribute set,
// filled by EntityAttributeCreationEvent for the mod's types.
package net.minecraft.world.entity.ai.attributes;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.animal.fish.Cod;
import net.minecraft.world.entity.player.Player;

public final class DefaultAttributes {
    private DefaultAttributes() {}

    /**
     * Only the player and cod are filled in here, while the game's table holds the vanilla living
     * types and has no put method.
     */
    private static final Map<EntityType<?>, AttributeSupplier> SUPPLIERS = new HashMap<>();

    static {
        SUPPLIERS.put(EntityType.PLAYER, Player.createAttributes().build());
        SUPPLIERS.put(EntityType.COD, Cod.createAttributes().build());
    }

    public static AttributeSupplier getSupplier(EntityType<? extends LivingEntity> type) {
        AttributeSupplier supplier = SUPPLIERS.get(type);
        if (supplier == null) throw new IllegalStateException("No attributes registered for " + type);
        return supplier;
    }

    public static boolean hasSupplier(EntityType<?> type) { return SUPPLIERS.containsKey(type); }

    public static void put(EntityType<? extends LivingEntity> type, AttributeSupplier supplier) {
        SUPPLIERS.put(type, supplier);
    }
}
