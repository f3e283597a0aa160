// Stand-in for NeoForge's PartEntity (one hitbox of a multipart entity), so that the mod runs here. Its parent moves
// it; the level does not tick it, but entity queries and picking see it.
package net.neoforged.neoforge.entity;

import net.minecraft.world.entity.Entity;

public abstract class PartEntity<T extends Entity> extends Entity {
    private final T parent;

    public PartEntity(T parent) {
        super(parent.getType(), parent.level());
        this.parent = parent;
    }

    public T getParent() { return parent; }
}
