// Stand-in for the game's TemptGoal, so that the mod runs here: the mob follows a nearby player who holds an item it
// wants.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;
import java.util.function.Predicate;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

import org.jspecify.annotations.Nullable;

public class TemptGoal extends Goal {
    protected final PathfinderMob mob;
    private final double speedModifier;
    private final Predicate<ItemStack> items;
    protected @Nullable Player player;

    /**
     * canScare is ignored here, whereas the game's goal ends when the tempting player moves
     * suddenly.
     */
    public TemptGoal(PathfinderMob mob, double speedModifier, Predicate<ItemStack> items, boolean canScare) {
        this.mob = mob;
        this.speedModifier = speedModifier;
        this.items = items;
        setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    private boolean tempts(Player p) {
        return items.test(p.getItemInHand(InteractionHand.MAIN_HAND)) || items.test(p.getItemInHand(InteractionHand.OFF_HAND));
    }

    @Override
    public boolean canUse() {
        Player nearest = mob.level().getNearestPlayer(mob, 10.0);
        player = nearest != null && !nearest.isSpectator() && tempts(nearest) ? nearest : null;
        return player != null;
    }

    /**
     * No cooldown follows, unlike the game's pause of 100 ticks before tempting again.
     */
    @Override public void stop() {
        player = null;
        mob.getNavigation().stop();
    }

    @Override
    public void tick() {
        mob.getLookControl().setLookAt(player, mob.getMaxHeadYRot() + 20, mob.getMaxHeadXRot());
        if (mob.distanceToSqr(player) < 6.25) mob.getNavigation().stop();
        else mob.getNavigation().moveTo(player, speedModifier);
    }
}
