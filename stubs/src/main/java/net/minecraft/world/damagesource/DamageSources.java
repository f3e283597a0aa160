// Stand-in for the game's DamageSources, so that the mod runs here.
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

public class DamageSources {
    /**
     * Each call builds a new source. The game builds one source per entity-less type up front and
     * returns it each time.
     */
    public DamageSource generic() { return new DamageSource(DamageTypes.GENERIC, null, null); }

    public DamageSource fall() { return new DamageSource(DamageTypes.FALL, null, null); }

    public DamageSource inWall() { return new DamageSource(DamageTypes.IN_WALL, null, null); }

    public DamageSource cactus() { return new DamageSource(DamageTypes.CACTUS, null, null); }

    public DamageSource sweetBerryBush() { return new DamageSource(DamageTypes.SWEET_BERRY_BUSH, null, null); }

    public DamageSource genericKill() { return new DamageSource(DamageTypes.GENERIC_KILL, null, null); }

    public DamageSource mobAttack(LivingEntity mob) { return new DamageSource(DamageTypes.MOB_ATTACK, mob, mob); }

    public DamageSource playerAttack(Player player) {
        return new DamageSource(DamageTypes.PLAYER_ATTACK, player, player);
    }

    public DamageSource mobProjectile(Entity projectile, LivingEntity owner) {
        return new DamageSource(DamageTypes.MOB_PROJECTILE, projectile, owner);
    }
}
