// Stand-in for the game's DamageTypeTags, so that the mod runs here. Members: data/minecraft/tags/damage_type.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.damagesource.DamageType;

public interface DamageTypeTags {
    TagKey<DamageType> BYPASSES_ARMOR = create("bypasses_armor");
    TagKey<DamageType> BYPASSES_INVULNERABILITY = create("bypasses_invulnerability");
    TagKey<DamageType> IS_PROJECTILE = create("is_projectile");

    private static TagKey<DamageType> create(String name) {
        return TagKey.create(Registries.DAMAGE_TYPE, Identifier.withDefaultNamespace(name));
    }
}
