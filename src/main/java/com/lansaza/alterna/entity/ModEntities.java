/*
 * Registers the mod's entity types with a deferred registry that the mod attaches to its event
 * bus. Each holder keeps its exact entity class, which the renderer registration needs, and
 * resolves to its EntityType only after the entity type registry event fires.
 */
package com.lansaza.alterna.entity;

import com.lansaza.alterna.Alterna;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModEntities {
    private ModEntities() {}

    public static final DeferredRegister<EntityType<?>> ENTITY_TYPES =
            DeferredRegister.create(BuiltInRegistries.ENTITY_TYPE, "alterna");

    // The body boxes: the cragback's head and the overlord's limbs are separate part hitboxes.
    public static final DeferredHolder<EntityType<?>, EntityType<CragbackEntity>> CRAGBACK = register("cragback",
            EntityType.Builder.of(CragbackEntity::new, MobCategory.CREATURE).sized(2.2f, 2.0f));
    public static final DeferredHolder<EntityType<?>, EntityType<TetraEntity>> TETRA = register("tetra",
            EntityType.Builder.of(TetraEntity::new, MobCategory.CREATURE).sized(0.7f, 0.9f));
    public static final DeferredHolder<EntityType<?>, EntityType<ArmorOverlordEntity>> ARMOR_OVERLORD = register("armor_overlord",
            EntityType.Builder.of(ArmorOverlordEntity::new, MobCategory.MONSTER).sized(4.0f, 3.8f));
    public static final DeferredHolder<EntityType<?>, EntityType<ClimbingZombieEntity>> CLIMBING_ZOMBIE = register("climbing_zombie",
            EntityType.Builder.of(ClimbingZombieEntity::new, MobCategory.MONSTER).sized(0.6f, 1.95f));

    public static final DeferredHolder<EntityType<?>, EntityType<GrappleHookEntity>> GRAPPLE_HOOK = register("grapple_hook",
            EntityType.Builder.<GrappleHookEntity>of(GrappleHookEntity::new, MobCategory.MISC).sized(0.25f, 0.25f));

    private static <T extends Entity> DeferredHolder<EntityType<?>, EntityType<T>> register(String name,
            EntityType.Builder<T> builder) {
        return ENTITY_TYPES.register(name,
                () -> builder.build(ResourceKey.create(Registries.ENTITY_TYPE, Alterna.id(name))));
    }

    public static void register(IEventBus bus) {
        ENTITY_TYPES.register(bus);
    }
}
