// Stand-in for the game's SpawnPlacements, so that the mod runs here: each type's natural-spawn placement and rule,
// set through RegisterSpawnPlacementsEvent.
package net.minecraft.world.entity;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.levelgen.Heightmap;

public final class SpawnPlacements {
    private SpawnPlacements() {}

    private record Data(SpawnPlacementType placement, Heightmap.Types heightmap, SpawnPredicate<?> predicate) {}

    private static final Map<EntityType<?>, Data> DATA = new HashMap<>();

    public static <T extends Entity> void register(EntityType<T> type, SpawnPlacementType placement,
                                                   Heightmap.Types heightmap, SpawnPredicate<T> predicate) {
        DATA.put(type, new Data(placement, heightmap, predicate));
    }

    public static boolean hasPlacement(EntityType<?> type) { return DATA.containsKey(type); }

    /** Whether a natural spawn of the type may happen at pos: its placement and its rule agree. */
    @SuppressWarnings("unchecked")
    public static <T extends Entity> boolean checkSpawnRules(EntityType<T> type, ServerLevelAccessor level,
                                                             EntitySpawnReason reason, BlockPos pos, RandomSource random) {
        Data data = DATA.get(type);
        if (data == null) return true;
        return data.placement.isSpawnPositionOk(level, pos, type)
                && ((SpawnPredicate<T>) data.predicate).test(type, level, reason, pos, random);
    }

    @FunctionalInterface
    public interface SpawnPredicate<T extends Entity> {
        boolean test(EntityType<T> type, ServerLevelAccessor level, EntitySpawnReason reason, BlockPos pos,
                     RandomSource random);
    }
}
