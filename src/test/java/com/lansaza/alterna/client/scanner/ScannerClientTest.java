/*
 * Runs the client side of the mod: the client start's renderers, model layers, GUI layers and
 * config screen, and the scanner used from the player's hand. Each scanner test builds a client
 * level with a lichen-stone floor and a player holding the scanner, and starts use through the
 * game mode. It then ticks the client and renders frames into recording collectors and buffers. It
 * reads back texts, draw submissions and played sounds, plus ScannerClient's static plantShell,
 * flashShell and hasEntry. The Minecraft instance is shared, and each scene replaces its level and
 * player.
 */
package com.lansaza.alterna.client.scanner;

import static com.lansaza.alterna.Scenes.floor;
import static com.lansaza.alterna.Scenes.spawn;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lansaza.alterna.block.ModBlocks;
import com.lansaza.alterna.entity.CragbackEntity;
import com.lansaza.alterna.entity.ModEntities;
import com.lansaza.alterna.item.ModItems;
import com.lansaza.alterna.sound.ModSounds;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.SubmitNodeStorage;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.fml.loading.StandInLauncher;
import net.neoforged.neoforge.client.gui.ConfigurationScreen;
import net.neoforged.neoforge.client.gui.GuiLayer;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** L4 and S1 to S6: the client start and the scanner, from the player's hand to the screen. */
class ScannerClientTest {
    private static ModContainer container;

    @BeforeAll
    static void load() {
        // The container is kept for the config-screen and event-bus checks in the client-start
        // test.
        container = StandInLauncher.load();
    }

    /** A client level with a player at the origin looking along +z, holding the scanner. */
    private static LocalPlayer scene(Minecraft mc) {
        // The floor is at y 63 with radius 20; the player stands at y 64 at yaw 0, so targets are
        // placed at positive z.
        ClientLevel level = new ClientLevel(95);
        floor(level, ModBlocks.LICHEN_STONE.get(), 20);
        LocalPlayer player = new LocalPlayer(level);
        player.snapTo(0.5, 64, 0.5, 0, 0);
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.SCANNER.get()));
        level.addFreshEntity(player);
        mc.setLevel(level, player);
        // One client tick with the new level and player in place, before any test acts.
        mc.tick();
        return player;
    }

    private static void startScanning(Minecraft mc, LocalPlayer player) {
        // Use goes through the game mode, as a right click would, so ScannerItem's use starts
        // continuous use.
        mc.gameMode.useItem(player, InteractionHand.MAIN_HAND);
        assertTrue(player.isUsingItem());
    }

    private static boolean played(Minecraft mc, SoundEvent sound) {
        // Sounds are matched by instance identity, so the registered SoundEvent objects are what
        // count.
        return mc.getSoundManager().played.stream().map(SoundInstance::getSound).anyMatch(s -> s == sound);
    }

    private static GuiGraphicsExtractor frame(Minecraft mc, SubmitNodeStorage collector) {
        // Every frame is a 427 by 240 screen.
        GuiGraphicsExtractor g = new GuiGraphicsExtractor(427, 240);
        mc.renderFrame(collector, g);
        return g;
    }

    @Test
    void clientStartRegistersRenderersLayersAndTheConfigScreen() {
        Minecraft mc = Minecraft.getInstance();
        for (String id : List.of("cragback", "tetra", "armor_overlord", "climbing_zombie", "grapple_hook")) {
            // One renderer is required per listed entity type, and the id is the failure message.
            assertNotNull(mc.getEntityRenderDispatcher().getRenderer(BuiltInRegistries.ENTITY_TYPE.getValue(Identifier.parse("alterna:" + id))), id);
        }
        // Exactly five model layers may belong to the alterna namespace.
        assertEquals(5, net.minecraft.client.model.geom.ModelLayers.definitions().keySet().stream()
                .filter(l -> l.model().getNamespace().equals("alterna")).count());
        List<Identifier> layers = mc.guiLayers().stream().map(Map.Entry::getKey).toList();
        // The progress layer must sit directly after the vanilla crosshair.
        assertEquals(layers.indexOf(Identifier.parse("minecraft:crosshair")) + 1, layers.indexOf(Identifier.parse("alterna:scanner_progress")));
        // The panel layer must be the last one, so it is drawn over every other layer.
        assertEquals(Identifier.parse("alterna:scanner_panel"), layers.get(layers.size() - 1));
        IConfigScreenFactory factory = container.getCustomExtension(IConfigScreenFactory.class).orElseThrow();
        assertTrue(factory.createScreen(container, null) instanceof ConfigurationScreen);

        PrintStream err = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        // System.err is swapped to capture the setup message, and the finally block restores it
        // even if posting throws.
        System.setErr(new PrintStream(log));
        try {
            container.getEventBus().post(new FMLClientSetupEvent());
        } finally {
            System.setErr(err);
        }
        assertTrue(log.toString().contains("HELLO FROM CLIENT SETUP"));
    }

    @Test
    void scanningAMobFillsTheRingThenOpensThePanel() {
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer player = scene(mc);
        // The cragback stands 6 blocks ahead at yaw 180, facing the player.
        CragbackEntity cragback = spawn(ModEntities.CRAGBACK.get(), mc.level, 0.5, 64, 6.5, 180);
        startScanning(mc, player);
        // After 20 ticks the scan is still running, so the frame shows the progress text and not
        // the panel.
        for (int i = 0; i < 20; i++) mc.tick();
        SubmitNodeStorage collector = new SubmitNodeStorage();
        GuiGraphicsExtractor g = frame(mc, collector);
        assertTrue(g.texts().contains("Scanning: Cragback"), g.texts().toString());
        // S5: the swirl on the scanned mob, and S6: the beam to it.
        assertTrue(collector.submissions.stream().anyMatch(s -> s.renderType() != null
                && s.renderType().name().equals("energy_swirl") && s.model() != null));
        // The beam is checked as a drawn buffer of render type debug_quads, not as a submission.
        assertTrue(mc.renderBuffers().bufferSource().drawn.stream().anyMatch(b -> b.type().name().equals("debug_quads")));

        // This allows up to 30 more ticks and ends as soon as use stops, which the scanner does
        // itself on completion.
        for (int i = 0; i < 30 && player.isUsingItem(); i++) mc.tick();
        assertFalse(player.isUsingItem(), "released on completion");
        assertTrue(played(mc, ModSounds.SCAN_COMPLETE.get()) && played(mc, ModSounds.SCAN_PANEL.get()));
        assertTrue(played(mc, ModSounds.SCAN_VOICES.get("cragback").get()), "the voice line");
        // After completion a plain frame shows the panel with the entry's name, category and icon.
        GuiGraphicsExtractor panel = frame(mc, new SubmitNodeStorage());
        assertTrue(panel.texts().containsAll(List.of("FIELD SCANNER", "FAUNA", "Cragback")), panel.texts().toString());
        assertTrue(panel.drawn.stream().anyMatch(d -> d.item() != null), "the entry's icon");
    }

    @Test
    void unlistedThingsAndEmptyAirSayWhyNothingScans() {
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer player = scene(mc);
        startScanning(mc, player);
        // With nothing ahead, the ring reports "No target".
        mc.tick();
        assertTrue(frame(mc, new SubmitNodeStorage()).texts().contains("No target"));
        // Dirt at y 65, 4 blocks ahead, is a block the scanner has no entry for, so it reports "No
        // data", plays the fail sound and sets no entry.
        mc.level.setBlock(new BlockPos(0, 65, 4), Blocks.DIRT.defaultBlockState(), 3);
        mc.tick();
        assertTrue(frame(mc, new SubmitNodeStorage()).texts().contains("No data"));
        assertTrue(played(mc, ModSounds.SCAN_FAIL.get()));
        assertFalse(ScannerClient.hasEntry());
    }

    @Test
    void scannedPlantGetsItsShellAndTheCaptureFlash() {
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer player = scene(mc);
        BlockPos low = new BlockPos(0, 64, 4);
        // Two weavecap logs topped by a cap make a three-block plant at x 0, z 4 from y 64 to 66.
        mc.level.setBlock(low, ModBlocks.WEAVECAP_LOG.get().defaultBlockState(), 3);
        mc.level.setBlock(low.above(), ModBlocks.WEAVECAP_LOG.get().defaultBlockState(), 3);
        mc.level.setBlock(low.above(2), ModBlocks.WEAVECAP_CAP.get().defaultBlockState(), 3);
        // The lichen stone beside the lower log is not part of the plant and does not hide that
        // log's side face.
        mc.level.setBlock(low.offset(1, 0, 0), ModBlocks.LICHEN_STONE.get().defaultBlockState(), 3);
        startScanning(mc, player);
        mc.tick();
        PlantShell shell = ScannerClient.plantShell;
        assertNotNull(shell);
        assertEquals("weavecap", shell.entry.id());
        // The shell's origin is the middle block, one above the lowest log.
        assertEquals(low.above(), shell.origin);
        // Three stacked cubes have 18 faces, and the two touching pairs remove 4, which leaves 14.
        assertEquals(14, shell.quads.size(), "the outward faces of the three weavecap blocks");
        MultiBufferSource.BufferSource buffers = mc.renderBuffers().bufferSource();
        // Buffers drawn before are cleared so that only this frame can satisfy the check.
        buffers.drawn.clear();
        frame(mc, new SubmitNodeStorage());
        // 56 vertices are 14 quads of 4 vertices each, one per shell face.
        assertTrue(buffers.drawn.stream().anyMatch(b -> b.type().name().equals("energy_swirl") && b.vertices().size() == 56));
        for (int i = 0; i < 60 && player.isUsingItem(); i++) mc.tick();
        assertFalse(player.isUsingItem());
        // After use has ended, flashShell is still set, so the flash can go on drawing the plant.
        assertNotNull(ScannerClient.flashShell, "the capture flash keeps the shell");
        buffers.drawn.clear();
        frame(mc, new SubmitNodeStorage());
        assertTrue(buffers.drawn.stream().anyMatch(b -> b.type().name().equals("energy_swirl")), "the flash is drawn");
    }
}
