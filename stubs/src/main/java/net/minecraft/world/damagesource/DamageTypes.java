// Stand-in for the game's DamageTypes: the keys of its damage types, registered under minecraft: ids, so that the
// mod runs here.
package net.minecraft.world.damagesource;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public interface DamageTypes {
    ResourceKey<DamageType> GENERIC = register("generic");
    ResourceKey<DamageType> FALL = register("fall");
    ResourceKey<DamageType> IN_WALL = register("in_wall");
    ResourceKey<DamageType> CACTUS = register("cactus");
    ResourceKey<DamageType> SWEET_BERRY_BUSH = register("sweet_berry_bush");
    ResourceKey<DamageType> MOB_ATTACK = register("mob_attack");
    ResourceKey<DamageType> PLAYER_ATTACK = register("player_attack");
    ResourceKey<DamageType> MOB_PROJECTILE = register("mob_projectile");
    ResourceKey<DamageType> GENERIC_KILL = register("generic_kill");

    private static ResourceKey<DamageType> register(String name) {
        Identifier id = Identifier.withDefaultNamespace(name);
        // The game loads these from data, and some msgIds differ from the path (in_wall has
        // inWall). Here msgId equals the path.
        BuiltInRegistries.DAMAGE_TYPE.register(id, new DamageType(name));
        return ResourceKey.create(Registries.DAMAGE_TYPE, id);
    }

    static void bootstrap() {}
}
