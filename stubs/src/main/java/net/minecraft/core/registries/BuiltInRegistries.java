// Stand-in for the game's BuiltInRegistries, so that the mod runs here. The game's own entries that the mod names
// are registered under minecraft: ids by the classes that hold them.
package net.minecraft.core.registries;

import java.util.List;

import net.minecraft.core.Registry;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;

public final class BuiltInRegistries {
    private BuiltInRegistries() {}

    public static final Registry<SoundEvent> SOUND_EVENT = new Registry<>(Registries.SOUND_EVENT);
    public static final Registry<Fluid> FLUID = new Registry<>(Registries.FLUID);
    public static final Registry<Block> BLOCK = new Registry<>(Registries.BLOCK);
    public static final Registry<EntityType<?>> ENTITY_TYPE = new Registry<>(Registries.ENTITY_TYPE);
    public static final Registry<Item> ITEM = new Registry<>(Registries.ITEM);
    /** A data-driven registry in the game; here it is filled by DamageTypes. */
    public static final Registry<DamageType> DAMAGE_TYPE = new Registry<>(Registries.DAMAGE_TYPE);

    /** Every registry, in the order the loader fires their registry events. */
    public static final List<Registry<?>> REGISTRIES = List.of(SOUND_EVENT, FLUID, BLOCK, ENTITY_TYPE, ITEM);

    static {
        // The game's own entries, registered as soon as any registry is used.
        SoundEvents.bootstrap();
        Fluids.bootstrap();
        Blocks.bootstrap();
        EntityType.bootstrap();
        Items.bootstrap();
        DamageTypes.bootstrap();
    }
}
