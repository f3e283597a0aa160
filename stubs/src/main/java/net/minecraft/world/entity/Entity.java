// Stand-in for the game's Entity, so that the mod runs here.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

public abstract class Entity {
    private final EntityType<?> type;
    private final Level level;

    protected Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
    }

    public EntityType<?> getType() { return type; }

    public Level level() { return level; }
}
