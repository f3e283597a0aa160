// Stand-in for the game's HurtByTargetGoal, so that the mod runs here: the mob targets whoever last hurt it.
package net.minecraft.world.entity.ai.goal.target;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;

public class HurtByTargetGoal extends TargetGoal {
    private final Class<?>[] toIgnoreDamage;
    private int timestamp = -1;

    public HurtByTargetGoal(PathfinderMob mob, Class<?>... toIgnoreDamage) {
        super(mob);
        this.toIgnoreDamage = toIgnoreDamage;
    }

    @Override
    public boolean canUse() {
        LivingEntity attacker = mob.getLastHurtByMob();
        if (attacker == null || mob.getLastHurtByMobTimestamp() == timestamp || !attacker.isAlive()) return false;
        for (Class<?> ignored : toIgnoreDamage) if (ignored.isInstance(attacker)) return false;
        // The game also requires that the mob can attack the attacker; this stub skips that check.
        return !attacker.isSpectator();
    }

    @Override
    public void start() {
        targetMob = mob.getLastHurtByMob();
        timestamp = mob.getLastHurtByMobTimestamp();
        super.start();
    }
}
