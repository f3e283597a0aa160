/*
 * Runs the cragback through its jobs in built worlds: drinking, herding, charging, breeding,
 * carrying riders, damage scaling, plate shedding, head-part reach, steering, client animations,
 * leg placement and saved state. Each test builds a fresh seeded world with a lichen-turf floor
 * and spawns cragbacks through the Scenes helpers. It then ticks until a condition holds or a tick
 * cap runs out, and asserts on the result. Server behaviour is tested in ServerLevel, client
 * animation and legs in ClientLevel; no world is shared between tests.
 */
package com.lansaza.alterna.entity;

import static com.lansaza.alterna.Scenes.floor;
import static com.lansaza.alterna.Scenes.spawn;
import static com.lansaza.alterna.Scenes.tickUntil;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lansaza.alterna.block.ModBlocks;
import com.lansaza.alterna.client.render.state.CragbackRenderState;
import com.lansaza.alterna.item.ModItems;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.storage.ValueStore;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.loading.StandInLauncher;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** C2 to C13: the cragback's jobs in a loaded world. */
class CragbackEntityTest {

    @BeforeAll
    static void load() {
        StandInLauncher.load();
    }

    /**
     * A new server world per call, so tests with different seeds never see each other's blocks or
     * mobs.
     */
    private static ServerLevel field(long seed) {
        ServerLevel level = new ServerLevel(seed);
        floor(level, ModBlocks.LICHEN_TURF.get(), 24);
        return level;
    }

    /**
     * Spawns at y=64, on top of the floor layer. The parameter is a plain Level so client-side
     * tests can use the same helper.
     */
    private static CragbackEntity cragback(net.minecraft.world.level.Level level, double x, double z, float yaw) {
        return spawn(ModEntities.CRAGBACK.get(), level, x, 64, z, yaw);
    }

    @Test
    void thirstyCragbackDrinksAtTheShore() {
        ServerLevel level = field(21);
        // A pond dug into the turf, level with its shore, as LichenSavanna lays one.
        BlockPos water = new BlockPos(9, 63, 0);
        // Fills a 3x3 pond from (8,63,-1) to (10,63,1), at the floor's own height.
        for (BlockPos p : BlockPos.betweenClosed(water.offset(-1, 0, -1), water.offset(1, 0, 1))) {
            level.setBlock(p, Blocks.WATER.defaultBlockState(), 3);
        }
        CragbackEntity mob = cragback(level, 0.5, 0.5, 0);
        // The wait ends at the first drop below 3000. The next check asks for a value under 100,
        // so drinking must reset thirst, not just lower it a little.
        mob.thirst = 3000;
        tickUntil(level, 6000, () -> mob.thirst < 3000);
        assertTrue(mob.thirst < 100, "thirst reset, now " + mob.thirst);
        // The mob starts about 9 blocks from the pond centre (9.5,63.5,0.5), so ending within 6
        // shows it walked to the water.
        assertTrue(mob.position().distanceTo(Vec3.atCenterOf(water)) < 6.0, "drank at the water");
    }

    @Test
    void strayWalksBackToTheHerd() {
        ServerLevel level = field(22);
        cragback(level, 0.5, 0.5, 0);
        cragback(level, 3.5, 0.5, 0);
        // Two herd mates sit near the origin and the stray starts 17 blocks out along +x. The
        // stray must come back inside x=9 within 400 ticks.
        CragbackEntity stray = cragback(level, 17.5, 0.5, 0);
        tickUntil(level, 400, () -> stray.getX() < 9);
        assertTrue(stray.getX() < 9, "stray still at x=" + stray.getX());
    }

    @Test
    void adultChargesThePlayerWhoHitIt() {
        ServerLevel level = field(23);
        CragbackEntity mob = cragback(level, 0.5, 0.5, 0);
        ServerPlayer player = new ServerPlayer(level);
        player.snapTo(0.5, 64, 6.5, 180, 0);
        level.addFreshEntity(player);
        // The damage source names the player. Within 5 ticks the mob must be charging, and the
        // charge must then take some of the player's 20 health.
        mob.hurtServer(level, level.damageSources().playerAttack(player), 5.0F);
        tickUntil(level, 5, mob::isCharging);
        assertTrue(mob.isCharging());
        tickUntil(level, 300, () -> player.getHealth() < 20.0F);
        assertTrue(player.getHealth() < 20.0F, "the charge lands");
    }

    @Test
    void followsItsFoodAndBreeds() {
        ServerLevel level = field(24);
        CragbackEntity a = cragback(level, 0.5, 0.5, 0);
        ServerPlayer player = new ServerPlayer(level);
        player.snapTo(0.5, 64, 8.5, 180, 0);
        level.addFreshEntity(player);
        // Four lichen grass in the player's main hand must draw the mob from 8 blocks away to
        // within 4.
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModBlocks.LICHEN_GRASS.get(), 4));
        tickUntil(level, 300, () -> a.distanceTo(player) < 4.0F);
        assertTrue(a.distanceTo(player) < 4.0F, "tempted");

        CragbackEntity b = cragback(level, 3.5, 0.5, 0);
        a.interact(player, InteractionHand.MAIN_HAND);
        b.interact(player, InteractionHand.MAIN_HAND);
        // Feeding each of the two mobs uses one item, so 4 becomes 2. The test then waits up to
        // 600 ticks for a baby within 30 blocks of a.
        assertEquals(2, player.getMainHandItem().getCount());
        tickUntil(level, 600, () -> level.getEntitiesOfClass(CragbackEntity.class, a.getBoundingBox().inflate(30),
                CragbackEntity::isBaby).size() > 0);
        // Exactly one baby: the two fed mobs give a single calf.
        assertEquals(1, level.getEntitiesOfClass(CragbackEntity.class, a.getBoundingBox().inflate(30),
                CragbackEntity::isBaby).size());
    }

    @Test
    void carriesWhatStandsOnItsBackThroughTurns() {
        ServerLevel level = field(25);
        CragbackEntity mob = cragback(level, 0.5, 0.5, 0);
        // The item starts 0.7 along x and -0.6 along z from the body centre, at y=66 on the back.
        // After 20 idle ticks it must still be at exactly 66 and not have fallen to the floor at
        // 64.
        ItemEntity rider = new ItemEntity(level, 0.5 + 0.7, 66.0, 0.5 - 0.6, new ItemStack(ModItems.CRAG_PLATE.get()));
        level.addFreshEntity(rider);
        tickUntil(level, 20, () -> false);
        assertEquals(66.0, rider.getY(), 1.0E-6, "stands on the back");
        // The rider's offset seen from the body, before and after the body turns a quarter.
        Vec3 before = local(mob, rider);
        float riderYaw = rider.getYRot();
        // Fifteen turns of 6 degrees add up to a quarter turn of 90. The rider's local offset must
        // hold within 0.05, and its own yaw must also turn by 90.
        for (int i = 0; i < 15; i++) {
            mob.setYRot(mob.getYRot() + 6.0F);
            level.tick();
        }
        Vec3 after = local(mob, rider);
        assertEquals(before.x, after.x, 0.05);
        assertEquals(before.z, after.z, 0.05);
        assertEquals(riderYaw + 90.0F, rider.getYRot(), 0.01);
    }

    /** Offset of e from the mob, along the mob's right and forward axes. */
    private static Vec3 local(CragbackEntity mob, net.minecraft.world.entity.Entity e) {
        float yaw = mob.getYRot() * Mth.DEG_TO_RAD;
        double ox = e.getX() - mob.getX(), oz = e.getZ() - mob.getZ();
        // Projects the world offset onto the mob's frame. With yaw 0, an offset of (0.7,-0.6)
        // gives (-0.7,-0.6); only the before and after values are compared, so the sign convention
        // doesn't matter.
        return new Vec3(ox * -Mth.cos(yaw) + oz * -Mth.sin(yaw), 0, ox * -Mth.sin(yaw) + oz * Mth.cos(yaw));
    }

    @Test
    void toughHideScalesSmallAndProjectileHits() {
        ServerLevel level = field(26);
        CragbackEntity mob = cragback(level, 0.5, 0.5, 0);
        ServerPlayer player = new ServerPlayer(level);
        // Each source and amount is paired with the loss it must cause. A projectile of 5 costs 2
        // (40 percent), a player hit of 3 costs 1.8 (60 percent), a player hit of 6 costs the full
        // 6, and a fall of 3 the full 3.
        float[] expected = {2.0F, 1.8F, 6.0F, 3.0F};
        DamageSource[] sources = {level.damageSources().mobProjectile(player, player),
                level.damageSources().playerAttack(player), level.damageSources().playerAttack(player),
                level.damageSources().fall()};
        float[] amounts = {5.0F, 3.0F, 6.0F, 3.0F};
        for (int i = 0; i < 4; i++) {
            // Health is read fresh each round, so only that round's hit is measured.
            float before = mob.getHealth();
            mob.hurtServer(level, sources[i], amounts[i]);
            assertEquals(expected[i], before - mob.getHealth(), 1.0E-4, sources[i] + " of " + amounts[i]);
        }
    }

    @Test
    void shedsAPlateWhenItsTimerRunsOut() {
        ServerLevel level = field(27);
        CragbackEntity mob = cragback(level, 0.5, 0.5, 0);
        ValueStore saved = new ValueStore();
        mob.saveWithoutId(saved);
        // Writing plate_time=1 into the saved data and loading it back leaves the shed one tick
        // away. After that tick, one crag plate item must lie within 2 blocks and the scute-drop
        // sound must have played.
        saved.putInt("plate_time", 1);
        mob.load(saved);
        level.tick();
        assertEquals(1, level.getEntitiesOfClass(ItemEntity.class, mob.getBoundingBox().inflate(2),
                e -> e.getItem().is(ModItems.CRAG_PLATE.get())).size());
        assertTrue(level.sounds.stream().anyMatch(s -> s.sound() == SoundEvents.ARMADILLO_SCUTE_DROP));
    }

    @Test
    void headPartForwardsHitsAndExtendsReach() {
        ServerLevel level = field(28);
        CragbackEntity mob = cragback(level, 0.5, 0.5, 0);
        level.tick();
        // The first entry of getParts() is cast to the head part, which world box queries must
        // return.
        CragbackHeadPart head = (CragbackHeadPart) mob.getParts()[0];
        assertTrue(level.getEntities(null, head.getBoundingBox()).contains(head), "the part is seen by queries");
        ServerPlayer player = new ServerPlayer(level);
        // At yaw 0 the mob faces +z, and 3.9 blocks ahead is in melee range only through the head.
        // A player moved 3.6 blocks to the side along x must be out of range.
        player.snapTo(0.5, 64, 3.9, 180, 0);
        float before = mob.getHealth();
        // A hit on the head must take its full 6 off the body's health.
        assertTrue(head.hurtServer(level, level.damageSources().playerAttack(player), 6.0F));
        assertEquals(before - 6.0F, mob.getHealth(), 1.0E-4);
        assertTrue(mob.isWithinMeleeAttackRange(player), "reached through the head");
        player.snapTo(3.6, 64, 0.5, 180, 0);
        assertFalse(mob.isWithinMeleeAttackRange(player), "no reach to the side");
    }

    @Test
    void steeringBendsAwayFromAHerdMateAhead() {
        ServerLevel level = field(29);
        CragbackEntity mob = cragback(level, 0.5, 0.5, 0);
        // The wanted point is 20 blocks straight ahead along +z. Alone, one tick leaves the yaw at
        // 0.
        mob.getMoveControl().setWantedPosition(0.5, 64, 20.5, 1.0);
        level.tick();
        float alone = mob.getYRot();
        float aloneSpeed = mob.getSpeed();

        // A second world with the same seed, so the only difference between the runs is the mate
        // at (1.0,3.5), slightly to +x and ahead. With it there, the mob must turn more than 1
        // degree and move slower than when alone.
        ServerLevel herd = field(29);
        CragbackEntity other = cragback(herd, 0.5, 0.5, 0);
        cragback(herd, 1.0, 3.5, 0);
        other.getMoveControl().setWantedPosition(0.5, 64, 20.5, 1.0);
        herd.tick();
        assertEquals(0.0F, alone, 0.01F);
        assertTrue(other.getYRot() > 1.0F, "turned away from the mate at +x: " + other.getYRot());
        assertTrue(other.getSpeed() < aloneSpeed, "slowed behind it");
    }

    @Test
    void eatAndDrinkEventsDriveTheAnimations() {
        ClientLevel level = new ClientLevel(30);
        floor(level, ModBlocks.LICHEN_TURF.get(), 4);
        CragbackEntity mob = cragback(level, 0.5, 0.5, 0);
        // The server's events, as this client's copy gets them.
        mob.handleEntityEvent(CragbackEntity.EVENT_EAT);
        mob.handleEntityEvent(CragbackEntity.EVENT_DRINK);
        assertEquals(0.0F, mob.getEatAnimation(0.0F));
        for (int i = 0; i < 20; i++) level.tick();
        assertEquals(1.0F, mob.getEatAnimation(0.0F));
        assertEquals(1.0F, mob.getDrinkAnimation(0.0F));
        for (int i = 0; i < 20; i++) level.tick();
        assertEquals(0.0F, mob.getEatAnimation(0.0F));
        assertTrue(mob.getDrinkAnimation(0.0F) > 0.0F, "drinking lasts longer");
    }

    @Test
    void legsStepOnTheClientAndFeedTheRenderState() {
        ClientLevel level = new ClientLevel(31);
        floor(level, ModBlocks.LICHEN_TURF.get(), 12);
        CragbackEntity mob = cragback(level, 0.5, 0.5, 0);
        CragbackRenderState state = new CragbackRenderState();
        // The render state's foot arrays are passed in for extractLegs to fill, with a separate
        // array of 5 for lean.
        float[] fy = state.footY, fz = state.footZ, lean = new float[5];
        // Before any tick, with all-zero arguments, extractLegs returns false. After each walking
        // tick it must return true.
        assertFalse(mob.extractLegs(0, 0, 0, 0, 0, 1, state.footX, fy, fz, lean));
        float minZ = Float.MAX_VALUE, maxZ = -Float.MAX_VALUE;
        for (int i = 0; i < 40; i++) {
            // Velocity is set again every tick, so the mob keeps moving 0.15 per tick along +z;
            // after 40 ticks it must be past z=5.
            mob.setDeltaMovement(0, 0, 0.15);
            level.tick();
            assertTrue(mob.extractLegs(1.0F, mob.getX(), mob.getY(), mob.getZ(), mob.yBodyRot, 1.0F, state.footX, fy, fz, lean));
            // Tracks the first foot's z over the walk. A spread over 4 shows the foot steps rather
            // than staying fixed to the body, and at least 4 step sounds must play.
            minZ = Math.min(minZ, fz[0]);
            maxZ = Math.max(maxZ, fz[0]);
        }
        assertTrue(mob.getZ() > 5.0, "walked");
        assertTrue(maxZ - minZ > 4.0F, "the front foot moves relative to the body: " + minZ + ".." + maxZ);
        assertTrue(level.sounds.stream().filter(s -> s.sound() == SoundEvents.RAVAGER_STEP).count() >= 4, "footfalls");
        // After the walk, the first foot's y must be 24, within 1.
        assertEquals(24.0F, fy[0], 1.0F);
    }

    @Test
    void plateTimeAndThirstSurviveSaveAndLoad() {
        ServerLevel level = field(32);
        CragbackEntity mob = cragback(level, 0.5, 0.5, 0);
        mob.thirst = 1234;
        ValueStore saved = new ValueStore();
        mob.saveWithoutId(saved);
        // A second cragback loads the first one's saved data, then saves again. The defaults -1
        // and -2 differ, so a missing plate_time key makes the check fail.
        CragbackEntity copy = cragback(level, 5.5, 5.5, 0);
        copy.load(saved);
        assertEquals(1234, copy.thirst);
        ValueStore again = new ValueStore();
        copy.saveWithoutId(again);
        assertEquals(saved.getIntOr("plate_time", -1), again.getIntOr("plate_time", -2));
    }
}
