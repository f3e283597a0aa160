/*
 * A held tool that fires a hook entity and then pulls its user toward the hook while use is held.
 * use discards any earlier hook and spawns a fresh one on the server, damages the stack and starts
 * continuous use. onUseTick reels the player in once the hook reports that it has anchored, and
 * onStopUsing discards the hook and sets an 8-tick cooldown. No hook reference is stored, so every
 * step finds the player's hook again through findHook's bounding-box search.
 */
package com.lansaza.alterna.item;

import com.lansaza.alterna.entity.GrappleHookEntity;
import com.lansaza.alterna.sound.ModSounds;

import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemUseAnimation;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * The Overlord's Grapple. Right-click to fire a {@link GrappleHookEntity}; hold
 * to be reeled toward it once it has anchored. Releasing removes the hook.
 */
public class GrappleItem extends Item {
    public GrappleItem(Properties properties) {
        super(properties);
    }

    /** Whether the player is currently using a grapple. */
    public static boolean isGrappling(Player player) {
        return player.isUsingItem() && player.getUseItem().getItem() instanceof GrappleItem;
    }

    /** The first live hook owned by the player within 44 blocks, or null. */
    @Nullable
    public static GrappleHookEntity findHook(Level level, Player player) {
        // The search box is the player's box grown by 44 blocks on every side, so a hook farther
        // away counts as gone. If several hooks match, the first one in the returned list wins.
        for (GrappleHookEntity hook : level.getEntitiesOfClass(GrappleHookEntity.class,
                player.getBoundingBox().inflate(44.0),
                h -> h.isAlive() && h.getOwner() == player)) {
            return hook;
        }
        return null;
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // This check runs on both sides, so neither side starts use while the cooldown lasts.
        if (player.getCooldowns().isOnCooldown(stack)) {
            return InteractionResult.FAIL;
        }
        if (!level.isClientSide()) {
            // Only one hook per player stays alive, because the old one is discarded before the
            // new one spawns.
            GrappleHookEntity existing = findHook(level, player);
            if (existing != null) {
                existing.discard();
            }
            level.addFreshEntity(new GrappleHookEntity(level, player));
            // Each shot costs one point of durability. Passing a null player to playSound sends
            // the sound to everyone nearby, the shooter included.
            stack.hurtAndBreak(1, player, hand);
            level.playSound(null, player.getX(), player.getY(), player.getZ(),
                    ModSounds.OVERLORD_HOOK.get(), SoundSource.PLAYERS, 0.7F, 1.4F);
        }
        // Use starts on both sides even before the hook anchors, and onUseTick simply waits until
        // it does.
        player.startUsingItem(hand); // hold-to-reel; pulls run in onUseTick
        return InteractionResult.CONSUME;
    }

    /**
     * Reel: each tick toward an anchored hook, write the pull straight into the
     * player's velocity with a small upward bias and cancel fall damage. The
     * velocity change is applied on the client only.
     */
    @Override
    public void onUseTick(Level level, LivingEntity entity, ItemStack stack, int ticksRemaining) {
        if (!(entity instanceof Player player)) return;
        GrappleHookEntity hook = findHook(level, player);
        if (hook == null || !hook.isAnchored()) return;
        // Fall distance is reset on every anchored tick, on both sides, so landing after a reel
        // deals no fall damage.
        player.resetFallDistance();
        // Player motion is driven from the client, so the server applies no pull.
        if (!level.isClientSide()) return; // the pull itself runs on the owning client

        // The pull aims from 60% of the player's height. A player 1.8 tall is aimed from 1.08
        // above the feet.
        Vec3 to = hook.position().subtract(player.position().add(0, player.getBbHeight() * 0.6, 0));
        double d = to.length();
        Vec3 v = player.getDeltaMovement();
        // Within 1.4 blocks of the hook, horizontal speed is halved and the player gets a gentle
        // lift of 0.08 plus a tenth of the height gap, so they hang at the hook instead of
        // overshooting it.
        if (d < 1.4) {
            player.setDeltaMovement(v.x * 0.5, 0.08 + to.y * 0.1, v.z * 0.5);
            return;
        }
        // Faster the farther you are, capped at 1.25; the extra 0.06 upward keeps
        // the reel from sagging.
        double speed = Math.min(1.25, 0.4 + d * 0.06);
        // The old velocity keeps 75% and gains a step of 0.42 × speed toward the hook. For
        // example, at d = 10 the speed is 1.0 and the step is 0.42; speed reaches its cap from
        // about d = 14.2.
        Vec3 nv = v.scale(0.75).add(to.scale(0.42 * speed / d));
        // Damping alone would settle at 0.42 × speed / 0.25 = 1.68 × speed, so this clamp is what
        // holds the total to the cap.
        if (nv.length() > speed) nv = nv.normalize().scale(speed);
        player.setDeltaMovement(nv.x, nv.y + 0.06, nv.z);
    }

    /** Letting go removes the hook and puts the grapple on a short cooldown. */
    @Override
    public void onStopUsing(ItemStack stack, LivingEntity entity, int count) {
        if (entity instanceof Player player) {
            if (!player.level().isClientSide()) {
                GrappleHookEntity hook = findHook(player.level(), player);
                // Only the server removes the hook, while the cooldown below is set on both sides.
                if (hook != null) hook.discard();
            }
            // 8 ticks is 0.4 seconds at 20 ticks per second.
            player.getCooldowns().addCooldown(stack, 8);
        }
    }

    @Override
    public int getUseDuration(ItemStack stack, LivingEntity entity) {
        // 72000 ticks is one hour, so use lasts until release in practice.
        return 72000;
    }

    @Override
    public ItemUseAnimation getUseAnimation(ItemStack stack) {
        // No use pose while holding the grapple.
        return ItemUseAnimation.NONE;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, TooltipDisplay tooltipDisplay,
                                Consumer<Component> tooltip, TooltipFlag flag) {
        tooltip.accept(Component.translatable("item.alterna.overlord_grapple.tooltip")
                .withStyle(ChatFormatting.GRAY));
    }
}
