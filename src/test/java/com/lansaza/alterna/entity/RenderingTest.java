/*
 * Renders entities through the entity render dispatcher into a SubmitNodeStorage and checks what
 * was submitted: model part poses, the render state's type, textures, the held item's pose and
 * line vertices. level() builds a client world and sets it on the Minecraft instance; render()
 * submits one entity at partial tick 0. body() picks the first submission that has a model, and
 * submits() asks whether any submission's render type uses a given alterna texture. pose()
 * flattens a model's part transforms into a list, so two poses can be compared with equals.
 */
package com.lansaza.alterna.entity;

import static com.lansaza.alterna.Scenes.clientCopy;
import static com.lansaza.alterna.Scenes.floor;
import static com.lansaza.alterna.Scenes.spawn;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lansaza.alterna.block.ModBlocks;
import com.lansaza.alterna.client.render.state.ArmorOverlordRenderState;
import com.lansaza.alterna.client.render.state.GrappleHookRenderState;
import com.lansaza.alterna.item.ModItems;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.Model;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.SubmitNodeStorage;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.loading.StandInLauncher;

import org.joml.Matrix4f;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** R1 to R7: what the renderers that ModClientEntityEvents registers submit for each entity. */
class RenderingTest {

    @BeforeAll
    static void load() {
        StandInLauncher.load();
    }

    private static ClientLevel level() {
        ClientLevel level = new ClientLevel(90);
        floor(level, ModBlocks.LICHEN_TURF.get(), 20);
        // Sets this level on the shared Minecraft instance; each test calls level() again and
        // replaces the previous one.
        Minecraft.getInstance().setLevel(level, null);
        return level;
    }

    private static SubmitNodeStorage render(Entity e) {
        SubmitNodeStorage out = new SubmitNodeStorage();
        Minecraft.getInstance().getEntityRenderDispatcher().submit(e, 0.0F, new PoseStack(), out);
        return out;
    }

    private static SubmitNodeStorage.Submission body(SubmitNodeStorage out) {
        // The first submission with a model is taken as the body; orElseThrow fails the test when
        // no submission has one.
        return out.submissions.stream().filter(s -> s.model() != null).findFirst().orElseThrow();
    }

    private static boolean submits(SubmitNodeStorage out, String texture) {
        // Submissions without a render type or texture are skipped. The path is joined to the
        // alterna namespace, for example alterna:textures/entity/cragback/cragback_baby.png.
        return out.submissions.stream().anyMatch(s -> s.renderType() != null && s.renderType().texture() != null
                && s.renderType().texture().equals(Identifier.parse("alterna:" + texture)));
    }

    /** Every part's pose, in tree order. */
    private static List<Float> pose(Model<?> model) {
        List<Float> all = new ArrayList<>();
        for (ModelPart p : model.allParts()) {
            // Seven values per part, with only the y scale included, so two lists from the same
            // model compare position by position.
            all.addAll(List.of(p.x, p.y, p.z, p.xRot, p.yRot, p.zRot, p.yScale));
        }
        return all;
    }

    @Test
    void cragbackPosesForWalkingEatingAndCharging() {
        ClientLevel level = level();
        // Three cragbacks six blocks apart: one walking, one sent the eat event and one set
        // charging. Each pair of their poses must differ.
        CragbackEntity walking = spawn(ModEntities.CRAGBACK.get(), level, 0.5, 64, 0.5, 0);
        CragbackEntity eating = spawn(ModEntities.CRAGBACK.get(), level, 6.5, 64, 0.5, 0);
        CragbackEntity charging = spawn(ModEntities.CRAGBACK.get(), level, 12.5, 64, 0.5, 0);
        charging.setCharging(true);
        eating.handleEntityEvent(CragbackEntity.EVENT_EAT);
        for (int i = 0; i < 20; i++) {
            // Moves the walker 0.15 along +z each tick, 3 blocks over the 20 ticks.
            walking.moveOrInterpolateTo(walking.position().add(0, 0, 0.15), 0, 0);
            level.tick();
        }
        List<Float> walk = pose(body(render(walking)).model());
        List<Float> eat = pose(body(render(eating)).model());
        List<Float> charge = pose(body(render(charging)).model());
        assertNotEquals(walk, eat);
        assertNotEquals(walk, charge);
        assertNotEquals(eat, charge);

        CragbackEntity calf = spawn(ModEntities.CRAGBACK.get(), level, -6.5, 64, 0.5, 0);
        calf.setBaby(true);
        SubmitNodeStorage.Submission baby = body(render(calf));
        // The baby must draw with a different model object and its own baby texture.
        assertNotEquals(body(render(walking)).model(), baby.model(), "the baby model");
        assertTrue(submits(render(calf), "textures/entity/cragback/cragback_baby.png"));
    }

    @Test
    void tetraTiltsForPerchWalkAndFlightAndHoldsItsBerry() {
        ClientLevel level = level();
        TetraEntity perched = spawn(ModEntities.TETRA.get(), level, 0.5, 70, 0.5, 0);
        // A dirt wall at x=2, z -1 to 1, y 66 to 72. The perched tetra is pinned at (1,70,0),
        // facing east toward it.
        for (BlockPos p : BlockPos.betweenClosed(2, 66, -1, 2, 72, 1)) level.setBlock(p, Blocks.DIRT.defaultBlockState(), 3);
        perched.perch(new BlockPos(1, 70, 0), net.minecraft.core.Direction.EAST);
        TetraEntity walking = spawn(ModEntities.TETRA.get(), level, 5.5, 64, 0.5, 0);
        TetraEntity flying = spawn(ModEntities.TETRA.get(), level, 10.5, 70, 0.5, 0);
        flying.takeOff();
        walking.holdBerry(TetraEntity.BERRY_SWEET);
        for (int i = 0; i < 10; i++) {
            // Each tick the flier moves 0.4 along a direction pitched 30 degrees down, with its
            // yaw 9 degrees further round, so it is in a descending turn when rendered.
            flying.moveOrInterpolateTo(flying.position().add(Vec3.directionFromRotation(30, flying.getYRot() + 9).scale(0.4)),
                    flying.getYRot() + 9, 0);
            level.tick();
        }
        List<Matrix4f> tilts = new ArrayList<>();
        for (TetraEntity t : List.of(perched, walking, flying)) {
            Matrix4f m = new Matrix4f(body(render(t)).pose());
            // The translation is cleared, so only the rotation and scale of each body pose is
            // compared, to within 1e-4.
            m.setTranslation(0, 0, 0);
            tilts.add(m);
        }
        assertFalse(tilts.get(0).equals(tilts.get(1), 1.0E-4F), "perched differs from walking");
        assertFalse(tilts.get(1).equals(tilts.get(2), 1.0E-4F), "flying differs from walking");
        assertFalse(tilts.get(0).equals(tilts.get(2), 1.0E-4F));

        SubmitNodeStorage out = render(walking);
        SubmitNodeStorage.Submission berry = out.submissions.stream().filter(s -> s.item() != null).findFirst().orElseThrow();
        assertTrue(berry.item().is(Items.SWEET_BERRIES));
        // The translation column of the berry's pose. It must be above 0.2 and more than 0.1
        // sideways from where the pose stack started.
        Vec3 beak = new Vec3(berry.pose().m30(), berry.pose().m31(), berry.pose().m32());
        assertTrue(beak.y > 0.2 && beak.horizontalDistance() > 0.1, "at the beak: " + beak);
    }

    @Test
    void overlordDrawsItsStateAndItsBrainGlow() {
        ClientLevel level = level();
        ArmorOverlordEntity o = spawn(ModEntities.ARMOR_OVERLORD.get(), level, 0.5, 64, 0.5, 0);
        // One tick, then a render. The glow texture must be absent until the roar event, and
        // present 10 ticks after it.
        level.tick();
        SubmitNodeStorage out = render(o);
        assertTrue(body(out).state() instanceof ArmorOverlordRenderState);
        assertTrue(submits(out, "textures/entity/armor_overlord/armor_overlord.png"));
        assertFalse(submits(out, "textures/entity/armor_overlord/armor_overlord_glow.png"), "no glow pass while dark");
        o.handleEntityEvent(ArmorOverlordEntity.EVENT_ROAR);
        for (int i = 0; i < 10; i++) level.tick();
        assertTrue(submits(render(o), "textures/entity/armor_overlord/armor_overlord_glow.png"), "the brain glows");
    }

    @Test
    void climbingZombieWearsItsTexture() {
        ClientLevel level = level();
        ClimbingZombieEntity zombie = spawn(ModEntities.CLIMBING_ZOMBIE.get(), level, 0.5, 64, 0.5, 0);
        assertTrue(submits(render(zombie), "textures/entity/climbing_zombie/climbing_zombie.png"));
    }

    /**
     * The player, at the origin looking along +z, fires a hook on the server that anchors on a wall eight blocks
     * ahead; this client's copy of the hook, made from what the server syncs.
     */
    private static GrappleHookEntity anchoredHook(ClientLevel level, LocalPlayer player) {
        ServerLevel server = new ServerLevel(91);
        ServerPlayer shooter = new ServerPlayer(server);
        shooter.snapTo(0.5, 64, 0.5, 0, 0);
        server.addFreshEntity(shooter);
        // The client player takes the server shooter's id, so the hook's synced owner matches this
        // player in the client level.
        player.setId(shooter.getId());
        player.snapTo(0.5, 64, 0.5, 0, 0);
        level.addFreshEntity(player);
        // A dirt wall at z=8, x -2 to 2, y 64 to 70, in the path of a hook fired from yaw 0 along
        // +z.
        for (BlockPos p : BlockPos.betweenClosed(-2, 64, 8, 2, 70, 8)) server.setBlock(p, Blocks.DIRT.defaultBlockState(), 3);
        GrappleHookEntity hook = new GrappleHookEntity(server, shooter);
        server.addFreshEntity(hook);
        // Five server ticks for the hook to reach the wall, then clientCopy builds the client's
        // copy from what the server syncs.
        for (int i = 0; i < 5; i++) server.tick();
        return clientCopy(hook, level);
    }

    @Test
    void anchoredHookSubmitsItsLine() {
        ClientLevel level = level();
        GrappleHookEntity hook = anchoredHook(level, new LocalPlayer(level));
        SubmitNodeStorage out = new SubmitNodeStorage();
        // The value returned by this submit call is the render state it built, cast to the hook's
        // state type.
        GrappleHookRenderState state = (GrappleHookRenderState) Minecraft.getInstance().getEntityRenderDispatcher()
                .submit(hook, 0.0F, new PoseStack(), out);
        SubmitNodeStorage.Submission line = out.submissions.stream()
                .filter(s -> s.renderType().name().equals("lines")).findFirst().orElseThrow();
        assertTrue(state.anchored);
        float[] from = line.vertices().get(0);
        // The line's first vertex has the same z as the state's origin offset, which must be below
        // -6: back toward the hand, about eight blocks behind the anchor.
        assertEquals(state.lineOriginOffset.z, from[2], 1.0E-4);
        assertTrue(state.lineOriginOffset.z < -6.0, "back to the hand");
        assertTrue(submits(out, "textures/entity/grapple_hook.png"));
    }

    @Test
    void frozenMobsGetTheIceOverlay() {
        ClientLevel level = level();
        CragbackEntity frozen = spawn(ModEntities.CRAGBACK.get(), level, 0.5, 64, 0.5, 0);
        CragbackEntity warm = spawn(ModEntities.CRAGBACK.get(), level, 8.5, 64, 0.5, 0);
        // Ticks frozen are set to exactly the freeze threshold; the warm cragback stays at zero.
        frozen.setTicksFrozen(frozen.getTicksRequiredToFreeze());
        assertTrue(submits(render(frozen), "textures/misc/ice_overlay.png"));
        assertFalse(submits(render(warm), "textures/misc/ice_overlay.png"));
    }

    @Test
    void reelingPlayerGetsTheTetherOverlay() {
        ClientLevel level = level();
        LocalPlayer player = new LocalPlayer(level);
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.OVERLORD_GRAPPLE.get()));
        LocalPlayer idle = new LocalPlayer(level);
        idle.snapTo(5.5, 64, 0.5, 0, 0);
        level.addFreshEntity(idle);
        anchoredHook(level, player);
        // Using the grapple with its hook anchored must add the tether overlay to this player
        // only, not to the idle player.
        ModItems.OVERLORD_GRAPPLE.get().use(level, player, InteractionHand.MAIN_HAND);
        assertTrue(submits(render(player), "textures/misc/tether_overlay.png"));
        assertFalse(submits(render(idle), "textures/misc/tether_overlay.png"));
    }
}
