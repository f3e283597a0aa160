package com.lansaza.alterna;

import java.util.function.BooleanSupplier;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;

/** Scenes for the tests: a floor, mobs placed on it, ticking until something happens. */
public final class Scenes {
    private Scenes() {}

    /** A square floor of the block at y 63, radius blocks out from x 0, z 0. */
    public static void floor(Level level, Block block, int radius) {
        for (BlockPos p : BlockPos.betweenClosed(-radius, 63, -radius, radius, 63, radius)) {
            level.setBlock(p, block.defaultBlockState(), 3);
        }
    }

    /** A new entity of the type, placed and added to the level. */
    public static <T extends Entity> T spawn(EntityType<T> type, Level level, double x, double y, double z, float yaw) {
        T entity = type.create(level, EntitySpawnReason.NATURAL);
        entity.snapTo(x, y, z, yaw, 0);
        level.addFreshEntity(entity);
        return entity;
    }

    /**
     * The client's copy of a server entity, made as a client makes it from the spawn packet: from its type, with the
     * server copy's id, position and synced values.
     */
    @SuppressWarnings("unchecked")
    public static <T extends Entity> T clientCopy(T server, ClientLevel level) {
        T copy = (T) server.getType().create(level, EntitySpawnReason.LOAD);
        copy.setId(server.getId());
        copy.snapTo(server.getX(), server.getY(), server.getZ(), server.getYRot(), server.getXRot());
        copy.getEntityData().assignValues(server.getEntityData().getNonDefaultValues());
        level.addFreshEntity(copy);
        return copy;
    }

    /** Ticks the level until done holds or max ticks pass; the ticks taken. */
    public static int tickUntil(ServerLevel level, int max, BooleanSupplier done) {
        int i = 0;
        while (i < max && !done.getAsBoolean()) {
            level.tick();
            i++;
        }
        return i;
    }
}
