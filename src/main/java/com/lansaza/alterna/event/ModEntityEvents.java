/*
 * Registers attribute sets and natural-spawn placement rules for the mod's custom mobs through
 * NeoForge entity events. registerAttributes gives each entity type the attribute map built by
 * that entity's own createAttributes builder. registerSpawnPlacements ties three of those types to
 * a placement type, a heightmap and a spawn predicate.
 */
package com.lansaza.alterna.event;

import com.lansaza.alterna.entity.ArmorOverlordEntity;
import com.lansaza.alterna.entity.ClimbingZombieEntity;
import com.lansaza.alterna.entity.CragbackEntity;
import com.lansaza.alterna.entity.ModEntities;
import com.lansaza.alterna.entity.TetraEntity;

import net.minecraft.world.entity.SpawnPlacementTypes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.levelgen.Heightmap;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.event.entity.RegisterSpawnPlacementsEvent;

public class ModEntityEvents {
    public static void registerAttributes(EntityAttributeCreationEvent event){
        // Each put pairs an entity type with its finished attribute map.
        event.put(ModEntities.CLIMBING_ZOMBIE.get(), ClimbingZombieEntity.createAttributes().build());
        event.put(ModEntities.CRAGBACK.get(), CragbackEntity.createAttributes().build());
        event.put(ModEntities.TETRA.get(), TetraEntity.createAttributes().build());
        event.put(ModEntities.ARMOR_OVERLORD.get(), ArmorOverlordEntity.createAttributes().build());
    }

    public static void registerSpawnPlacements(RegisterSpawnPlacementsEvent event){
        // REPLACE overrides any placement already registered for the type rather than combining
        // with it. Climbing zombies use the vanilla monster rule, which checks difficulty and
        // darkness.
        event.register(ModEntities.CLIMBING_ZOMBIE.get(),
                SpawnPlacementTypes.ON_GROUND,
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                Monster::checkMonsterSpawnRules,
                RegisterSpawnPlacementsEvent.Operation.REPLACE);
        event.register(ModEntities.CRAGBACK.get(),
                SpawnPlacementTypes.ON_GROUND,
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                CragbackEntity::checkCragbackSpawnRules,
                RegisterSpawnPlacementsEvent.Operation.REPLACE);
        // NO_RESTRICTIONS lets the placement type accept any position, so TetraEntity's own
        // predicate alone decides. The two types above use ON_GROUND, which needs solid footing.
        // ARMOR_OVERLORD gets attributes above but no placement rule here.
        event.register(ModEntities.TETRA.get(),
                SpawnPlacementTypes.NO_RESTRICTIONS,
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                TetraEntity::checkTetraSpawnRules,
                RegisterSpawnPlacementsEvent.Operation.REPLACE);
    }
}
