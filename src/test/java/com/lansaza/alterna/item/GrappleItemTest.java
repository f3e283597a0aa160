/*
 * Drives the grapple item through use, release and level ticks, with a dirt wall across z 11 ahead
 * of a player at the origin. Server tests fire the hook and tick until it anchors on the wall. The
 * client test copies that anchored hook into a client level whose player shares the shooter's id,
 * then uses the item again and ticks the player in. Other tests check that reeling clears fall
 * distance, that letting go removes the hook and starts a cooldown, and the tooltip's key and
 * colour. scene has to run before use, since it puts the grapple in the main hand and adds the
 * player to the level.
 */
package com.lansaza.alterna.item;

import static com.lansaza.alterna.Scenes.clientCopy;
import static com.lansaza.alterna.Scenes.floor;
import static com.lansaza.alterna.Scenes.tickUntil;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lansaza.alterna.block.ModBlocks;
import com.lansaza.alterna.entity.GrappleHookEntity;
import com.lansaza.alterna.sound.ModSounds;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.fml.loading.StandInLauncher;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** I1 to I3: firing, reeling and releasing the Overlord's Grapple. */
class GrappleItemTest {

    @BeforeAll
    static void load() {
        StandInLauncher.load();
    }

    /** A floor with a wall ten blocks ahead (+z) of a player at the origin holding the grapple. */
    private static void scene(Level level, Player player) {
        floor(level, ModBlocks.LICHEN_STONE.get(), 16);
        // The wall spans x -4 to 4 and y 64 to 72 at z 11. A hook fired along +z from z 0.5 meets
        // the block's near face at z 11.0, about 10.5 blocks away.
        for (BlockPos p : BlockPos.betweenClosed(-4, 64, 11, 4, 72, 11)) level.setBlock(p, Blocks.DIRT.defaultBlockState(), 3);
        // Yaw 0 and pitch 0 face level along +z, straight at the wall.
        player.snapTo(0.5, 64, 0.5, 0, 0);
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.OVERLORD_GRAPPLE.get()));
        level.addFreshEntity(player);
    }

    /** A server player in the scene whose fired hook has anchored on the wall. */
    private static ServerPlayer anchoredShooter(ServerLevel level) {
        ServerPlayer player = new ServerPlayer(level);
        scene(level, player);
        ModItems.OVERLORD_GRAPPLE.get().use(level, player, InteractionHand.MAIN_HAND);
        // Waits at most 20 ticks for the hook to anchor, which is enough for a 10.5-block flight.
        tickUntil(level, 20, () -> GrappleItem.findHook(level, player).isAnchored());
        return player;
    }

    private static List<GrappleHookEntity> hooks(Level level, Player player) {
        // Inflating the box by 50 covers the whole flight to the wall, and the predicate accepts
        // every hook.
        return level.getEntitiesOfClass(GrappleHookEntity.class, player.getBoundingBox().inflate(50), h -> true);
    }

    @Test
    void firingSpawnsOneHookThatAnchorsOnTheWall() {
        ServerLevel level = new ServerLevel(81);
        ServerPlayer player = new ServerPlayer(level);
        scene(level, player);
        Item grapple = ModItems.OVERLORD_GRAPPLE.get();
        // The second use also returns CONSUME, but it must leave a single hook in the level.
        assertEquals(InteractionResult.CONSUME, grapple.use(level, player, InteractionHand.MAIN_HAND));
        assertTrue(GrappleItem.isGrappling(player));
        assertEquals(InteractionResult.CONSUME, grapple.use(level, player, InteractionHand.MAIN_HAND));
        assertEquals(1, hooks(level, player).size(), "a second shot replaces the hook");
        // Two shots have cost two points of durability, one per shot.
        assertEquals(2, player.getMainHandItem().getDamageValue());
        assertTrue(level.sounds.stream().anyMatch(s -> s.sound() == ModSounds.OVERLORD_HOOK.get()));

        GrappleHookEntity hook = GrappleItem.findHook(level, player);
        assertSame(player, hook.getOwner());
        tickUntil(level, 20, hook::isAnchored);
        assertTrue(hook.isAnchored());
        // The tolerance of 1.0E-6 requires the hook to sit on the face itself, not a block short
        // of or inside the wall.
        assertEquals(11.0, hook.getZ(), 1.0E-6, "on the wall's face");
    }

    @Test
    void anchoredHookReelsThePlayerInOnTheClient() {
        ServerLevel server = new ServerLevel(82);
        ServerPlayer shooter = anchoredShooter(server);
        // This client's player is the shooter; its hook is the copy made from what the server syncs.
        ClientLevel level = new ClientLevel(82);
        LocalPlayer player = new LocalPlayer(level);
        // The client player takes the shooter's id, so the owner of the copied hook matches this
        // player.
        player.setId(shooter.getId());
        scene(level, player);
        GrappleHookEntity hook = clientCopy(GrappleItem.findHook(server, shooter), level);
        assertTrue(hook.isAnchored());
        // Using the item on the client side with the hook already anchored starts the reel.
        ModItems.OVERLORD_GRAPPLE.get().use(level, player, InteractionHand.MAIN_HAND);
        double start = player.position().distanceTo(hook.position());
        // Records the player's y over ticks 60 to 79, after the pull should be over.
        double[] last = new double[20];
        for (int i = 0; i < 80; i++) {
            level.tick();
            if (i >= 60) last[i - 60] = player.getY();
        }
        double near = player.position().distanceTo(hook.position());
        // The start distance is about 10.5, so it must exceed 9, and after 80 ticks the player
        // must be within 2 blocks.
        assertTrue(start > 9.0 && near < 2.0, "pulled from " + start + " to " + near);
        // First and last recorded heights may differ by at most 0.3, so the player has stopped
        // rising or falling.
        assertEquals(last[0], last[19], 0.3, "hangs at the hook");
    }

    @Test
    void reelingCancelsFallDamage() {
        ServerLevel level = new ServerLevel(83);
        ServerPlayer player = anchoredShooter(level);
        // Swinging down from high up, two blocks above the ground now.
        player.snapTo(0.5, 66, 0.5, 0, 0);
        // A fall distance of 20 would cost health on landing, and one reel tick must bring it
        // under 1.
        player.fallDistance = 20;
        level.tick();
        assertTrue(player.fallDistance < 1.0, "the reel clears the fall");
        player.releaseUsingItem();
        // After release the player falls the remaining two blocks, within at most 40 ticks, and
        // must still have full health.
        tickUntil(level, 40, player::onGround);
        assertEquals(20.0F, player.getHealth(), "no fall damage from the reel");
    }

    @Test
    void lettingGoRemovesTheHookAndCoolsDown() {
        ServerLevel level = new ServerLevel(84);
        ServerPlayer player = new ServerPlayer(level);
        scene(level, player);
        Item grapple = ModItems.OVERLORD_GRAPPLE.get();
        grapple.use(level, player, InteractionHand.MAIN_HAND);
        // Release comes straight after firing, so isGrappling is already false before any tick.
        player.releaseUsingItem();
        assertFalse(GrappleItem.isGrappling(player));
        level.tick();
        assertTrue(hooks(level, player).isEmpty(), "hook removed");
        // One tick after release the item is still cooling down and use returns FAIL. After 8 more
        // ticks, 9 in all, it fires again.
        assertEquals(InteractionResult.FAIL, grapple.use(level, player, InteractionHand.MAIN_HAND));
        for (int i = 0; i < 8; i++) level.tick();
        assertEquals(InteractionResult.CONSUME, grapple.use(level, player, InteractionHand.MAIN_HAND));

        List<Component> tooltip = new ArrayList<>();
        // Calls with an empty context, the default display and the normal flag. The first line
        // must be a translatable component with the grapple's tooltip key in gray.
        grapple.appendHoverText(player.getMainHandItem(), Item.TooltipContext.EMPTY, TooltipDisplay.DEFAULT,
                tooltip::add, TooltipFlag.NORMAL);
        assertEquals("item.alterna.overlord_grapple.tooltip", ((MutableComponent) tooltip.get(0)).getKey());
        assertTrue(((MutableComponent) tooltip.get(0)).getStyle().contains(ChatFormatting.GRAY));
    }
}
