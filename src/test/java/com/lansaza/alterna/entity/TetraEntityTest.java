/*
 * Runs the tetra through its jobs in built worlds: flying, landing and perching, swooping, nesting
 * and hatching, circling its owner, fishing, berry picking, flocking, resting, taming and
 * breeding, startling and nest defence, client flight animation and saved state. Each test builds
 * a seeded server world with a lichen-turf floor and spawns birds through tetra(), which sets
 * restTime to 10000. Tests then set fields such as timeFlying, landTarget, flockLeader and the
 * cooldowns directly to choose what the bird does, tick until a condition or a cap, and assert.
 */
package com.lansaza.alterna.entity;

import static com.lansaza.alterna.Scenes.floor;
import static com.lansaza.alterna.Scenes.spawn;
import static com.lansaza.alterna.Scenes.tickUntil;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lansaza.alterna.block.ModBlocks;
import com.lansaza.alterna.block.TetraNestBlock;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.fish.Cod;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.SweetBerryBushBlock;
import net.minecraft.world.level.storage.ValueStore;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.loading.StandInLauncher;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** T1 to T6 and B6: the tetra's jobs in a loaded world. */
class TetraEntityTest {

    @BeforeAll
    static void load() {
        StandInLauncher.load();
    }

    private static ServerLevel field(long seed) {
        ServerLevel level = new ServerLevel(seed);
        floor(level, ModBlocks.LICHEN_TURF.get(), 40);
        return level;
    }

    private static TetraEntity tetra(Level level, double x, double y, double z) {
        TetraEntity t = spawn(ModEntities.TETRA.get(), level, x, y, z, 0);
        // Every spawned bird gets restTime 10000; restedTetraTakesOffAndATiredOneStrolls sets one
        // bird to 0 so that bird takes off, while the one left at 10000 only strolls.
        t.restTime = 10_000;
        return t;
    }

    private static ServerPlayer player(ServerLevel level, double x, double z) {
        ServerPlayer p = new ServerPlayer(level);
        // Standing at y=64 on the floor, facing yaw 0.
        p.snapTo(x, 64, z, 0, 0);
        level.addFreshEntity(p);
        return p;
    }

    @Test
    void fliesToAPointLandsAndPerches() {
        ServerLevel level = field(41);
        TetraEntity t = tetra(level, 0.5, 64, 0.5);
        // One tick before takeOff, which must turn flying and no-gravity on together.
        level.tick();
        t.takeOff();
        assertTrue(t.isFlying() && t.isNoGravity());
        Vec3 point = new Vec3(20.5, 66, 0.5);
        // landTarget steers the flight to a point 20 blocks out and 2 up, which must be reached
        // within 1.5 in 400 ticks.
        t.landTarget = point;
        tickUntil(level, 400, () -> t.position().distanceTo(point) < 1.5);
        assertTrue(t.position().distanceTo(point) < 1.5, "flew to the point: " + t.position());
        // After land(300), the bird must be on the ground within 40 ticks, with flying and
        // no-gravity both cleared.
        t.land(300);
        tickUntil(level, 40, t::onGround);
        assertFalse(t.isFlying() || t.isNoGravity(), "landed");
        assertTrue(t.onGround());

        for (BlockPos p : BlockPos.betweenClosed(25, 64, -2, 25, 72, 2)) level.setBlock(p, Blocks.DIRT.defaultBlockState(), 3);
        BlockPos spot = new BlockPos(24, 70, 0);
        // The spot (24,70,0) is just west of the wall at x=25, so EAST faces the wall. After 20
        // ticks the bird must be perched at y=70.2.
        t.perch(spot, Direction.EAST);
        for (int i = 0; i < 20; i++) level.tick();
        assertTrue(t.isPerched());
        assertEquals(70.2, t.getY(), 0.01, "pinned to the wall");
    }

    @Test
    void swoopsOnItsTarget() {
        ServerLevel level = field(42);
        TetraEntity t = tetra(level, 0.5, 64, 0.5);
        ServerPlayer target = player(level, 8.5, 0.5);
        t.setTarget(target);
        tickUntil(level, 800, () -> target.getHealth() < 20.0F);
        assertTrue(target.getHealth() < 20.0F, "the swoop hits");
    }

    @Test
    void laysItsEggInANest() {
        ServerLevel level = field(43);
        BlockPos nest = new BlockPos(6, 64, 0);
        // A nest marked tended, 6 blocks away. Laying must add one egg, clear TENDED and set the
        // nest as the bird's home.
        level.setBlock(nest, ModBlocks.TETRA_NEST.get().defaultBlockState().setValue(TetraNestBlock.TENDED, true), 3);
        TetraEntity t = tetra(level, 0.5, 64, 0.5);
        t.hasEgg = true;
        tickUntil(level, 800, () -> !t.hasEgg);
        assertFalse(t.hasEgg);
        assertEquals(1, level.getBlockState(nest).getValue(TetraNestBlock.EGGS));
        assertFalse(level.getBlockState(nest).getValue(TetraNestBlock.TENDED), "a new egg clears the tended flag");
        assertEquals(nest, t.homeNest);
    }

    @Test
    void circlesItsOwner() {
        ServerLevel level = field(44);
        ServerPlayer owner = player(level, 12.5, 0.5);
        TetraEntity t = tetra(level, 0.5, 64, 0.5);
        // The owner stands 12 blocks away. Within 300 ticks the bird must fly and come within 7,
        // then land within 3 and stay grounded on each of the next 100 ticks.
        t.tame(owner);
        double closest = Double.MAX_VALUE;
        boolean flew = false;
        for (int i = 0; i < 300; i++) {
            level.tick();
            flew |= t.isFlying();
            closest = Math.min(closest, t.distanceTo(owner));
        }
        assertTrue(flew, "took to the air");
        assertTrue(closest < 7.0, "came to the owner: " + closest);
        // The owner stands still: the bird lands beside him and stays on the ground.
        tickUntil(level, 300, () -> !t.isFlying() && t.onGround());
        assertTrue(t.distanceTo(owner) < 3.0, "landed beside the owner: " + t.distanceTo(owner));
        int grounded = 0;
        for (int i = 0; i < 100; i++) {
            level.tick();
            if (!t.isFlying() && t.onGround()) grounded++;
        }
        assertEquals(100, grounded, "stayed down");
    }

    @Test
    void catchesAFish() {
        ServerLevel level = field(45);
        // A water layer at y=63 from x 8 to 14 and z -3 to 3, with a cod spawned at its middle.
        for (BlockPos p : BlockPos.betweenClosed(8, 63, -3, 14, 63, 3)) level.setBlock(p, Blocks.WATER.defaultBlockState(), 3);
        Cod cod = spawn(EntityType.COD, level, 11.5, 63.2, 0.5, 0);
        TetraEntity t = tetra(level, 0.5, 64, 0.5);
        // Cooldown cleared so it can hunt at once; after the catch the cooldown must be above 0
        // again.
        t.fishCooldown = 0;
        level.tick();
        t.takeOff();
        tickUntil(level, 3000, () -> !cod.isAlive());
        assertFalse(cod.isAlive(), "the fish is caught");
        assertTrue(t.fishCooldown > 0, "and eaten");
    }

    @Test
    void plucksARipeBush() {
        ServerLevel level = field(46);
        BlockPos bush = new BlockPos(5, 64, 0);
        // AGE 3 is the ripe stage of a sweet-berry-style bush. Plucking must leave AGE 1 and the
        // bird holding the white currant berry.
        level.setBlock(bush, ModBlocks.WHITE_CURRANT_BERRY_BUSH.get().defaultBlockState().setValue(SweetBerryBushBlock.AGE, 3), 3);
        TetraEntity t = tetra(level, 0.5, 64, 0.5);
        tickUntil(level, 1500, t::isHoldingBerry);
        assertEquals(TetraEntity.BERRY_WHITE_CURRANT, t.getHeldBerry());
        assertEquals(1, level.getBlockState(bush).getValue(SweetBerryBushBlock.AGE));
    }

    @Test
    void perchesOnACliff() {
        ServerLevel level = field(47);
        for (BlockPos p : BlockPos.betweenClosed(6, 64, -10, 6, 84, 10)) level.setBlock(p, Blocks.DIRT.defaultBlockState(), 3);
        TetraEntity t = tetra(level, 0.5, 72, 0.5);
        // Perching is allowed at once and 200 ticks of flight are already counted. The bird must
        // end up perched on the 21-block-wide dirt cliff at x=6, facing it.
        t.perchCooldown = 0;
        t.takeOff();
        t.timeFlying = 200;
        tickUntil(level, 3000, t::isPerched);
        assertTrue(t.isPerched());
        boolean facingWall = false;
        for (Direction d : Direction.Plane.HORIZONTAL) {
            // Passes if some horizontal side has a yaw equal to the perch yaw and holds dirt next
            // to the bird.
            facingWall |= d.toYRot() == t.getPerchYaw() && level.getBlockState(t.blockPosition().relative(d)).is(Blocks.DIRT);
        }
        assertTrue(facingWall, "facing the wall");
    }

    @Test
    void landsNearAGroundedLeader() {
        ServerLevel level = field(48);
        TetraEntity leader = tetra(level, 0.5, 64, 0.5);
        TetraEntity t = tetra(level, 10.5, 72, 0.5);
        t.takeOff();
        // The follower's flockLeader is set by hand; with the leader on the ground, the follower
        // must land within 12 blocks of it.
        t.timeFlying = 100;
        t.flockLeader = leader;
        tickUntil(level, 600, () -> !t.isFlying());
        assertFalse(t.isFlying());
        assertTrue(t.distanceTo(leader) < 12.0F, "landed by the leader");
    }

    @Test
    void fliesInAFlockBehindTheLeader() {
        ServerLevel level = field(49);
        TetraEntity a = tetra(level, 0.5, 70, 0.5);
        TetraEntity b = tetra(level, 6.5, 70, 0.5);
        a.takeOff();
        b.takeOff();
        double worst = 0;
        for (int i = 0; i < 300; i++) {
            level.tick();
            // The first 100 ticks are skipped so the flock can form before the widest gap is
            // measured.
            if (i > 100) worst = Math.max(worst, a.distanceTo(b));
        }
        // The bird with the smaller UUID is expected to lead, and to be the follower's
        // flockLeader.
        TetraEntity leader = a.getUUID().compareTo(b.getUUID()) < 0 ? a : b;
        TetraEntity follower = leader == a ? b : a;
        assertTrue(a.isFlying() && b.isFlying());
        assertEquals(leader, follower.flockLeader);
        assertTrue(worst < 16.0, "kept formation, widest gap " + worst);
    }

    @Test
    void restedTetraTakesOffAndATiredOneStrolls() {
        ServerLevel level = field(50);
        TetraEntity rested = tetra(level, 0.5, 64, 0.5);
        rested.restTime = 0;
        TetraEntity tired = tetra(level, -20.5, 64, 0.5);
        Vec3 start = tired.position();
        tickUntil(level, 400, rested::isFlying);
        assertTrue(rested.isFlying(), "took off");
        tickUntil(level, 600, () -> tired.position().distanceTo(start) > 2.0);
        assertTrue(tired.position().distanceTo(start) > 2.0, "strolled");
        assertFalse(tired.isFlying());
    }

    @Test
    void tamingSittingHealingAndEggs() {
        ServerLevel level = field(51);
        ServerPlayer owner = player(level, 2.5, 0.5);
        owner.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.COD, 64));
        TetraEntity baby = tetra(level, 0.5, 64, 0.5);
        baby.setBaby(true);
        // Up to 30 cod feeds, with the cooldown cleared before each one, until the baby is tamed.
        for (int i = 0; i < 30 && !baby.isTame(); i++) {
            baby.fishCooldown = 0;
            baby.interact(owner, InteractionHand.MAIN_HAND);
        }
        assertTrue(baby.isTame() && baby.isOwnedBy(owner));
        owner.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        // An empty hand on a tame bird orders it to sit.
        baby.interact(owner, InteractionHand.MAIN_HAND);
        assertTrue(baby.isOrderedToSit());
        baby.setHealth(10.0F);
        owner.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.COD, 4));
        baby.interact(owner, InteractionHand.MAIN_HAND);
        // One cod heals 6, from 10 to 16, and uses one of the 4 cod.
        assertEquals(16.0F, baby.getHealth(), 1.0E-4);
        assertEquals(3, owner.getMainHandItem().getCount());

        TetraEntity a = tetra(level, 10.5, 64, 0.5);
        TetraEntity b = tetra(level, 12.5, 64, 0.5);
        // Each adult is fed one of the remaining cod. Breeding must give an egg, seen through
        // hasEgg, and no new baby within 20 blocks.
        a.interact(owner, InteractionHand.MAIN_HAND);
        b.interact(owner, InteractionHand.MAIN_HAND);
        tickUntil(level, 600, () -> a.hasEgg || b.hasEgg);
        assertTrue(a.hasEgg || b.hasEgg, "breeding gives an egg");
        assertEquals(0, level.getEntitiesOfClass(TetraEntity.class, a.getBoundingBox().inflate(20),
                t -> t.isBaby() && t != baby).size(), "and no baby");
    }

    @Test
    void eatsItsBerryAndSnapsUpAFish() {
        ServerLevel level = field(52);
        TetraEntity t = tetra(level, 0.5, 64, 0.5);
        t.forageCooldown = 5000;
        level.tick();
        t.holdBerry(TetraEntity.BERRY_SWEET);
        // Health at 10, so eating the berry shows as a rise to at least 12.
        t.setHealth(10.0F);
        assertTrue(t.getMainHandItem().is(Items.SWEET_BERRIES));
        tickUntil(level, 3000, () -> !t.isHoldingBerry());
        assertFalse(t.isHoldingBerry());
        assertTrue(t.getHealth() >= 12.0F, "ate it");

        t.fishCooldown = 0;
        // A cod item one block away must be taken within 20 ticks and set the fish cooldown.
        ItemEntity fish = new ItemEntity(level, t.getX() + 1, 64, t.getZ(), new ItemStack(Items.COD));
        level.addFreshEntity(fish);
        tickUntil(level, 20, fish::isRemoved);
        assertTrue(fish.isRemoved(), "snapped up");
        assertTrue(t.fishCooldown > 0);
    }

    @Test
    void aHitStartlesItAndABrokenNestTurnsTetrasOnThePlayer() {
        ServerLevel level = field(53);
        TetraEntity t = tetra(level, 0.5, 64, 0.5);
        level.tick();
        t.holdBerry(TetraEntity.BERRY_SWEET);
        ServerPlayer player = player(level, 3.5, 0.5);
        // One point of player damage must make the bird fly and drop its berry as one item within
        // 3 blocks.
        t.hurtServer(level, level.damageSources().playerAttack(player), 1.0F);
        assertTrue(t.isFlying(), "took off");
        assertFalse(t.isHoldingBerry());
        assertEquals(1, level.getEntitiesOfClass(ItemEntity.class, t.getBoundingBox().inflate(3),
                e -> e.getItem().is(Items.SWEET_BERRIES)).size(), "dropped its berry");

        BlockPos nest = new BlockPos(-10, 64, 0);
        level.setBlock(nest, ModBlocks.TETRA_NEST.get().defaultBlockState(), 3);
        TetraEntity guard = tetra(level, -14.5, 64, 0.5);
        TetraEntity chick = tetra(level, -12.5, 64, 0.5);
        chick.setBaby(true);
        // The player breaking the nest must make the adult nearby target the player, but not the
        // baby.
        player.gameMode.destroyBlock(nest);
        assertTrue(level.getBlockState(nest).isAir());
        assertEquals(player, guard.getTarget());
        assertNotEquals(player, chick.getTarget());
    }

    @Test
    void flightAnimationOnTheClientAndStateSurvivesSaving() {
        ClientLevel client = new ClientLevel(54);
        floor(client, ModBlocks.LICHEN_TURF.get(), 10);
        TetraEntity t = tetra(client, 0.5, 70, 0.5);
        t.takeOff();
        // minRoll and maxPitch start at 0 and minFlap at 1, so each check passes only through real
        // movement.
        float minRoll = 0, maxPitch = 0, minFlap = 1, maxTail = 0;
        for (int i = 0; i < 40; i++) {
            float yaw = t.getYRot() + 8.0F;
            // Each client tick the bird turns 8 degrees and moves 0.4 along a 20-degree downward
            // pitch, a descending turn.
            t.moveOrInterpolateTo(t.position().add(Vec3.directionFromRotation(20, yaw).scale(0.4)), yaw, 0);
            client.tick();
            // Roll is folded to a negative size, so a bank in either direction counts.
            minRoll = Math.min(minRoll, -Math.abs(t.getRoll(1)));
            maxPitch = Math.max(maxPitch, t.getFlightPitch(1));
            minFlap = Math.min(minFlap, t.getFlap(1));
            maxTail = Math.max(maxTail, Math.abs(t.getTailSwing(1)));
        }
        assertTrue(minRoll < -20.0F, "banks into the turn");
        assertTrue(maxPitch > 5.0F, "noses down");
        assertTrue(minFlap < 1.0F, "wings move");
        assertTrue(maxTail > 0.05F, "tail swings");
        // The phase at partial ticks 0 and 1 must differ, so the flap moves within a single tick.
        assertNotEquals(t.getFlapPhase(0), t.getFlapPhase(1));

        ServerLevel level = field(55);
        TetraEntity saved = tetra(level, 0.5, 70, 0.5);
        saved.takeOff();
        saved.hasEgg = true;
        // Flying, the egg and the home nest are saved, then loaded into a second bird spawned
        // elsewhere.
        saved.setHomeNest(new BlockPos(3, 64, 4));
        ValueStore store = new ValueStore();
        saved.saveWithoutId(store);
        TetraEntity loaded = tetra(level, 5.5, 64, 5.5);
        loaded.load(store);
        assertTrue(loaded.isFlying() && loaded.isNoGravity() && loaded.hasEgg);
        assertEquals(new BlockPos(3, 64, 4), loaded.homeNest);
    }

    @Test
    void tendedNestHatchesABabyThatCallsItHome() {
        ServerLevel level = field(56);
        BlockPos nest = new BlockPos(0, 64, 0);
        level.setBlock(nest, ModBlocks.TETRA_NEST.get().defaultBlockState().setValue(TetraNestBlock.EGGS, 1), 3);
        // A closed pen keeps the mother at the nest.
        for (BlockPos p : BlockPos.betweenClosed(-2, 64, -2, 2, 66, 2)) {
            // Only the walls at x or z = ±2 and the roof at y=66 are filled, leaving the inside
            // hollow around the nest.
            if (Math.abs(p.getX()) == 2 || Math.abs(p.getZ()) == 2 || p.getY() == 66) {
                level.setBlock(p, Blocks.DIRT.defaultBlockState(), 3);
            }
        }
        tetra(level, 1.5, 64, 0.5);
        // Waits up to 100000 ticks for the egg count to reach 0. The nest must then be tended, and
        // the first baby found within 20 blocks must have this nest as its home.
        tickUntil(level, 100_000, () -> level.getBlockState(nest).getValue(TetraNestBlock.EGGS) == 0);
        assertTrue(level.getBlockState(nest).getValue(TetraNestBlock.TENDED));
        TetraEntity baby = level.getEntitiesOfClass(TetraEntity.class, new net.minecraft.world.phys.AABB(nest).inflate(20),
                TetraEntity::isBaby).get(0);
        assertEquals(nest, baby.homeNest);
    }
}
