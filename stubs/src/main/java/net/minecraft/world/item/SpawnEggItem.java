// Stand-in for the game's SpawnEggItem, so that the mod runs here: used on a block, it spawns its type on top.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.Difficulty;
import net.minecraft.world.DifficultyInstance;

import org.jspecify.annotations.Nullable;

public class SpawnEggItem extends Item {
    private static final Map<EntityType<?>, SpawnEggItem> BY_TYPE = new HashMap<>();

    private final EntityType<?> type;

    public SpawnEggItem(EntityType<? extends Mob> type, Properties properties) {
        super(properties);
        this.type = type;
        BY_TYPE.put(type, this);
    }

    public static @Nullable SpawnEggItem byId(EntityType<?> type) { return BY_TYPE.get(type); }

    public EntityType<?> getType() { return type; }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        if (!(context.getLevel() instanceof ServerLevel level)) return InteractionResult.SUCCESS;
        // The mob always goes on top of the clicked block here, whatever face was hit. A spawner
        // that is clicked does not change its type as it does in the game.
        BlockPos at = context.getClickedPos().above();
        Entity entity = type.create(level, EntitySpawnReason.SPAWN_EGG);
        if (entity == null) return InteractionResult.FAIL;
        entity.snapTo(at.getX() + 0.5, at.getY(), at.getZ() + 0.5, level.random.nextFloat() * 360.0F, 0.0F);
        if (entity instanceof Mob mob) {
            mob.finalizeSpawn(level, new DifficultyInstance(level.getDifficulty()), EntitySpawnReason.SPAWN_EGG, null);
        }
        level.addFreshEntity(entity);
        // The egg is used up even by a creative player, unlike in the game.
        context.getItemInHand().shrink(1);
        return InteractionResult.SUCCESS;
    }
}
