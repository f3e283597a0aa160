// Stand-in for the game's DamageSource, so that the mod runs here: a damage type, and who or what dealt it.
package net.minecraft.world.damagesource;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

public class DamageSource {
    private final ResourceKey<DamageType> type;
    private final @Nullable Entity directEntity;
    private final @Nullable Entity causingEntity;

    public DamageSource(ResourceKey<DamageType> type, @Nullable Entity directEntity, @Nullable Entity causingEntity) {
        this.type = type;
        this.directEntity = directEntity;
        this.causingEntity = causingEntity;
    }

    public boolean is(ResourceKey<DamageType> key) { return type.equals(key); }

    public boolean is(TagKey<DamageType> tag) {
        return BuiltInRegistries.DAMAGE_TYPE.is(tag, BuiltInRegistries.DAMAGE_TYPE.getValue(type.location()));
    }

    public ResourceKey<DamageType> typeKey() { return type; }

    /** The entity responsible: the shooter of a projectile, the attacker of a melee hit. */
    public @Nullable Entity getEntity() { return causingEntity; }

    public @Nullable Entity getDirectEntity() { return directEntity; }

    public @Nullable Vec3 getSourcePosition() { return directEntity == null ? null : directEntity.position(); }

    @Override public String toString() { return "DamageSource(" + type.location() + ")"; }
}
