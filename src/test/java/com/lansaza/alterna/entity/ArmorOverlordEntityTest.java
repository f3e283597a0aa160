/*
 * Exercises the Armor Overlord in levels floored with lichen stone. The overlord stands at the
 * origin facing positive z, and players are placed ahead of it or behind it. The tests tick the
 * level and read back its target, running goals, searchPos, health, legs and the entity events and
 * sounds the level records. They cover damage through its part zones, spotting prey in its view
 * cone, the three attacks chosen by range, searching where prey was lost, idling, the boss bar,
 * leg stepping and body twist, trampling, healing on a kill and death. The last test feeds a hook
 * event to a client copy and reads the animator's render state.
 */
package com.lansaza.alterna.entity;

import static com.lansaza.alterna.Scenes.floor;
import static com.lansaza.alterna.Scenes.spawn;
import static com.lansaza.alterna.Scenes.tickUntil;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lansaza.alterna.block.ModBlocks;
import com.lansaza.alterna.client.render.state.ArmorOverlordRenderState;
import com.lansaza.alterna.sound.ModSounds;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.loading.StandInLauncher;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** O1 to O11: the Armor Overlord's jobs in a loaded world. */
class ArmorOverlordEntityTest {

    @BeforeAll
    static void load() {
        StandInLauncher.load();
    }

    private static ServerLevel field(long seed) {
        ServerLevel level = new ServerLevel(seed);
        // The floor is at y 63 with radius 30, so the feet rest at y 64.
        floor(level, ModBlocks.LICHEN_STONE.get(), 30);
        return level;
    }

    private static ArmorOverlordEntity overlord(Level level) {
        // The overlord spawns at yaw 0, so positive z is ahead of it.
        return spawn(ModEntities.ARMOR_OVERLORD.get(), level, 0.5, 64, 0.5, 0);
    }

    private static ServerPlayer player(ServerLevel level, double x, double z) {
        ServerPlayer p = new ServerPlayer(level);
        // Players at yaw 180 face back toward the overlord.
        p.snapTo(x, 64, z, 180, 0);
        level.addFreshEntity(p);
        return p;
    }

    private static boolean running(ArmorOverlordEntity o, Class<? extends Goal> type) {
        // True if any running goal is an instance of the given class, subclasses included.
        return o.getGoalSelector().getRunningGoals().stream().anyMatch(type::isInstance);
    }

    @Test
    void everyHitGoesThroughItsZone() {
        ServerLevel level = field(61);
        ArmorOverlordEntity o = overlord(level);
        level.tick();
        ServerPlayer p = player(level, 0.5, 12.5);
        net.neoforged.neoforge.entity.PartEntity<?>[] parts = o.getParts();
        // Each hit is 10, so the expected losses mean the body takes 15, parts[0] 1.5, parts[1] 20
        // and parts[3] 6.
        float[] expected = {15.0F, 1.5F, 20.0F, 6.0F};
        // parts[2] is not struck.
        net.minecraft.world.entity.Entity[] struck = {o, parts[0], parts[1], parts[3]};
        for (int i = 0; i < 4; i++) {
            // Health is read before each hit, so the losses are measured one at a time and do not
            // add up.
            float before = o.getHealth();
            struck[i].hurtServer(level, level.damageSources().playerAttack(p), 10.0F);
            assertEquals(expected[i], before - o.getHealth(), 1.0E-4, "hit " + i);
        }
        assertEquals(p, o.getTarget(), "the attacker is hunted");
    }

    @Test
    void spotsPreyInItsViewConeOnly() {
        ServerLevel level = field(62);
        ArmorOverlordEntity o = overlord(level);
        ServerPlayer behind = player(level, 0.5, -12.5);
        // The predicate is never true, so all 10 ticks run with only the player 12 blocks behind.
        tickUntil(level, 10, () -> false);
        assertNull(o.getTarget(), "unseen behind it");
        // A second player 12 blocks ahead should be spotted within 10 ticks.
        ServerPlayer ahead = player(level, 0.5, 12.5);
        tickUntil(level, 10, () -> o.getTarget() != null);
        assertEquals(ahead, o.getTarget());
        assertTrue(level.entityEvents.contains(new ServerLevel.EntityEvent(o, ArmorOverlordEntity.EVENT_ROAR)), "roared");
        assertTrue(level.sounds.stream().anyMatch(s -> s.sound() == ModSounds.OVERLORD_ROAR.get()));
        // The unseen player must not get the boss bar.
        assertFalse(behind.visibleBossEvents().size() > 0);

        // A separate level with the same seed checks that a climbing zombie ahead is targeted as
        // well.
        ServerLevel other = field(62);
        ArmorOverlordEntity hunter = overlord(other);
        ClimbingZombieEntity zombie = spawn(ModEntities.CLIMBING_ZOMBIE.get(), other, 0.5, 64, 12.5, 180);
        tickUntil(other, 10, () -> hunter.getTarget() != null);
        assertEquals(zombie, hunter.getTarget(), "climbing zombies are prey too");
    }

    /** The overlord hunting a player at the given distance ahead, until the check holds. */
    private static void attackAt(long seed, double dist, byte event, java.util.function.Predicate<ServerPlayer> hit) {
        ServerLevel level = field(seed);
        ArmorOverlordEntity o = overlord(level);
        ServerPlayer p = player(level, 0.5, 0.5 + dist);
        ServerLevel.EntityEvent sent = new ServerLevel.EntityEvent(o, event);
        // Ticks stop once the event has been sent and the hit check holds, or after 120 ticks;
        // both are asserted afterwards.
        tickUntil(level, 120, () -> level.entityEvents.contains(sent) && hit.test(p));
        assertTrue(level.entityEvents.contains(sent), "attack event at " + dist);
        assertTrue(hit.test(p), "attack landed at " + dist);
    }

    @Test
    void stompsSlashesAndHooksByRange() {
        // Distance picks the attack: 2.0 blocks brings a stomp and 4.2 a slash, each bringing
        // health to 13 or below.
        attackAt(63, 2.0, ArmorOverlordEntity.EVENT_STOMP, p -> p.getHealth() <= 13.0F);
        attackAt(64, 4.2, ArmorOverlordEntity.EVENT_SLASH, p -> p.getHealth() <= 13.0F);
        // At 7.0 blocks the hook strike must also pull the player from z 7.5 to under 7.0.
        attackAt(65, 7.0, ArmorOverlordEntity.EVENT_HOOK_STRIKE, p -> p.getHealth() <= 15.0F && p.getZ() < 7.0);
    }

    @Test
    void searchesWhereItLostItsPrey() {
        ServerLevel level = field(66);
        ArmorOverlordEntity o = overlord(level);
        ServerPlayer p = player(level, 0.5, 12.5);
        tickUntil(level, 10, () -> o.getTarget() != null);
        Vec3 lastSeen = p.position();
        // Invisible and moved off to (20.5, 20.5), the player can no longer be seen, so the target
        // is dropped within 200 ticks.
        p.setInvisible(true);
        p.snapTo(20.5, 64, 20.5, 0, 0);
        tickUntil(level, 200, () -> o.getTarget() == null);
        assertNull(o.getTarget());
        assertNotNull(o.searchPos);
        // searchPos must lie within 1.5 blocks of where the player stood when last seen.
        assertTrue(o.searchPos.distanceTo(lastSeen) < 1.5, "searches the last known position");
        Vec3 spot = o.searchPos;
        // Back where it stood, 12 blocks off: the search alone must walk there.
        o.snapTo(0.5, 64, 0.5, 0, 0);
        // The overlord is about 12 blocks from the spot and must come within 2.5 blocks of it
        // within 200 ticks.
        tickUntil(level, 200, () -> o.position().distanceTo(spot) < 2.5);
        assertTrue(o.position().distanceTo(spot) < 2.5, "walks there, now " + o.position().distanceTo(spot));
    }

    @Test
    void idleOverlordStopsToListen() {
        ServerLevel level = field(67);
        ArmorOverlordEntity o = overlord(level);
        // With no prey, up to 3000 ticks are allowed for the listen goal to start.
        tickUntil(level, 3000, () -> running(o, OverlordGoals.ListenGoal.class));
        assertTrue(running(o, OverlordGoals.ListenGoal.class));
        assertTrue(o.getNavigation().isDone(), "stands still");
    }

    @Test
    void onlyTheHuntedPlayerSeesTheBossBar() {
        ServerLevel level = field(68);
        ArmorOverlordEntity o = overlord(level);
        ServerPlayer hunted = player(level, 0.5, 10.5);
        ServerPlayer other = player(level, 0.5, -10.5);
        tickUntil(level, 10, () -> o.getTarget() != null);
        // One more tick after the target is set passes before the bar counts are read.
        level.tick();
        assertEquals(1, hunted.visibleBossEvents().size());
        assertEquals(0, other.visibleBossEvents().size());
        // Creative mode ends the hunt, and within 5 ticks the bar must be gone.
        hunted.setGameMode(net.minecraft.world.level.GameType.CREATIVE);
        tickUntil(level, 5, () -> false);
        assertEquals(0, hunted.visibleBossEvents().size(), "dropped with the hunt");
    }

    @Test
    void feetPlantAndStepAndTheBodyTwistIsLimited() {
        ServerLevel level = field(69);
        ArmorOverlordEntity o = overlord(level);
        level.tick();
        Vec3 foot0 = o.legs().foot(0);
        // The goal lies behind it, so the body has to turn about 180 degrees while walking.
        o.getNavigation().moveTo(0.5, 64, -20.5, 1.0);
        float worst = 0;
        int held = 0;
        for (int i = 0; i < 120; i++) {
            level.tick();
            // Twist is the body yaw minus the legs' support yaw, wrapped into -180 to 180.
            float twist = Mth.wrapDegrees(o.getYRot() - o.legs().supportYaw(o.position(), o.getYRot()));
            float turn = Mth.wrapDegrees(o.getYRot() - o.yRotO);
            // While the body turns away from its feet, the twist may not pass the limit.
            if (turn != 0 && Math.signum(turn) == Math.signum(twist)) {
                worst = Math.max(worst, Math.abs(twist));
                // A tick counts as held when the twist is within 0.01 of the limit.
                if (Math.abs(twist) > ArmorOverlordEntity.TWIST - 0.01F) held++;
            }
            // 63.99 leaves a small tolerance below the floor top at 64.
            for (int f = 0; f < 4; f++) assertTrue(o.legs().foot(f).y >= 63.99, "feet stay on the ground");
        }
        assertTrue(o.legs().foot(0).distanceTo(foot0) > 1.0, "foot 0 stepped");
        assertTrue(worst <= ArmorOverlordEntity.TWIST + 0.01F, "twist " + worst);
        assertTrue(held > 0, "the limit held the turn");
        // Starting from yaw 0, the body must end more than 45 degrees around.
        assertTrue(Math.abs(Mth.wrapDegrees(o.getYRot())) > 45.0F, "turned toward the goal");
    }

    @Test
    void tramplesLeavesUnlessGriefingIsOff() {
        ServerLevel level = field(70);
        ArmorOverlordEntity o = overlord(level);
        // The leaves sit at (1, 66, 1), by the overlord's body.
        BlockPos leaves = new BlockPos(1, 66, 1);
        level.setBlock(leaves, ModBlocks.VIOLET_LEAVES.get().defaultBlockState(), 3);
        level.setMobGriefing(false);
        // Four ticks with griefing off must leave the leaves in place; the next four with it on
        // must clear them.
        tickUntil(level, 4, () -> false);
        assertFalse(level.getBlockState(leaves).isAir());
        level.setMobGriefing(true);
        tickUntil(level, 4, () -> false);
        assertTrue(level.getBlockState(leaves).isAir(), "trampled");
    }

    @Test
    void healsOnAKill() {
        ServerLevel level = field(71);
        ArmorOverlordEntity o = overlord(level);
        // Health is set to 100 first so that the heal can show.
        o.setHealth(100.0F);
        CragbackEntity prey = spawn(ModEntities.CRAGBACK.get(), level, 10.5, 64, 0.5, 0);
        // The 500-point mob attack credited to the overlord kills the prey, and the overlord's
        // health must rise from 100 to 110.
        prey.hurtServer(level, level.damageSources().mobAttack(o), 500.0F);
        assertEquals(110.0F, o.getHealth(), 1.0E-4);
    }

    @Test
    void diesWithAPoof() {
        ServerLevel level = field(72);
        ArmorOverlordEntity o = overlord(level);
        o.hurtServer(level, level.damageSources().genericKill(), 1000.0F);
        // Ticks are counted until the entity is removed, up to 100.
        int ticks = tickUntil(level, 100, o::isRemoved);
        assertTrue(o.isRemoved());
        // Removal must take at least 39 ticks.
        assertTrue(ticks >= 39, "lies 40 ticks first: " + ticks);
        assertTrue(level.entityEvents.contains(new ServerLevel.EntityEvent(o, (byte) 60)), "the poof sent to clients");
    }

    @Test
    void hookEventPosesTheArmOnTheClient() {
        ClientLevel level = new ClientLevel(73);
        floor(level, ModBlocks.LICHEN_STONE.get(), 10);
        ArmorOverlordEntity o = overlord(level);
        level.tick();
        ArmorOverlordRenderState state = new ArmorOverlordRenderState();
        // The render state gets the overlord's position copied before extraction.
        state.x = o.getX();
        state.y = o.getY();
        state.z = o.getZ();
        // Partial tick 0 is used; before any event the arm has no reach.
        OverlordAnimator.extract(o, state, 0.0F);
        assertEquals(0.0F, state.armReach[0]);
        // The server's hook-strike event, as this client's copy gets it.
        o.handleEntityEvent(ArmorOverlordEntity.EVENT_HOOK_STRIKE);
        level.tick();
        OverlordAnimator.extract(o, state, 0.0F);
        assertEquals(1.0F, state.armReach[0], "the hook arm is thrown out");
        // An arm z below -40 puts the arm at the aim point ahead.
        assertTrue(state.armZ[0] < -40.0F, "at the aim point ahead: " + state.armZ[0]);
        assertTrue(state.legsActive);
    }
}
