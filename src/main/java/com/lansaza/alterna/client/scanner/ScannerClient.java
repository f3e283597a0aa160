/*
 * Runs the client side of the scanner. On each client tick it raycasts from the player's eye to an
 * entity or block, looks up its scan entry, and counts look-at ticks up to SCAN_TICKS. When the
 * count completes, it plays sounds, stores a capture flash, opens the info panel and releases the
 * item. The tick writes static fields that are read every frame by the progress ring layer, the
 * panel layer and ScanOverlayLayer through overlayStrengthFor. The panel and the flash keep their
 * own timers, so they outlive the scan itself.
 */
package com.lansaza.alterna.client.scanner;

import com.lansaza.alterna.Alterna;
import com.lansaza.alterna.item.ModItems;
import com.lansaza.alterna.scanner.ScanEntries;
import com.lansaza.alterna.sound.ModSounds;

import java.util.List;
import java.util.Objects;

import net.minecraft.ChatFormatting;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.Mth;
import net.minecraft.util.Util;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;
import net.neoforged.neoforge.entity.PartEntity;
import net.neoforged.neoforge.registries.DeferredHolder;

import org.jspecify.annotations.Nullable;

/**
 * Client half of the data scanner: raycast target + look-at progress, and the
 * three layers — a center progress ring, the slide-in data panel with a
 * typewriter effect, and the per-entity transparency.
 *
 * Scanning runs while the scanner is in use: look at a block or mob to get the
 * progress ring, the target panel, and for plants a holographic wireframe.
 */
public final class ScannerClient {

    private ScannerClient() {}

    /** Ticks of look-at needed to complete a scan. */
    private static final int SCAN_TICKS = 45;
    /**
     * Reach in blocks, shared by the block clip and the entity sweep.
     */
    private static final double RANGE = 16.0;

    private static final int PANEL_W = 184;
    private static final int CYAN = 0xFF4FE0FF;
    private static final int CYAN_DIM = 0xFF2A8FA8;
    private static final int WHITE = 0xFFFFFFFF;
    private static final int GREY = 0xFFA9C4CC;

    // ---- tick-side scan state (read per frame by the layer/fx) ----
    private static ScanEntries.@Nullable Entry target; // scannable thing under the crosshair
    /**
     * Holds either an immutable BlockPos or an Integer entity id; when it changes, progress
     * restarts.
     */
    private static @Nullable Object targetKey; // scanned block pos or entity id
    /**
     * Set even when the thing under the crosshair has no entry, which drives the no-data label and
     * the fail sound.
     */
    private static boolean hasTarget;          // anything under the crosshair (bad feedback)
    /**
     * Ticks of unbroken look-at on the current target; reset when the target changes and after
     * each completion.
     */
    private static int progress;
    private static boolean scanning;           // using the scanner
    static @Nullable Entity fxEntity;          // currently scanned entity (skin sync)
    static @Nullable PlantShell plantShell;  // holographic wireframe for the scanned block

    static @Nullable Vec3 fxPoint;             // world point for the look-at burst
    // Capture flash — outlives the scan by FLASH_TICKS.
    static @Nullable Entity flashEntity;
    static @Nullable PlantShell flashShell;
    /**
     * Game time at capture, which flashFade measures from.
     */
    static long flashStart;
    static final float FLASH_TICKS = 16.0f;

    // ---- panel state ----
    private static ScanEntries.@Nullable Entry shown;
    /**
     * Real-time milliseconds, unlike the flash, which runs on game ticks.
     */
    private static long shownAt;
    /**
     * Kept so a new completion can stop the previous narration and so the panel can tell whether
     * the voice is still playing.
     */
    private static @Nullable SoundInstance voice;

    public static void registerLayers(RegisterGuiLayersEvent event) {
        // The ring sits just above the crosshair, and the panel draws above every other layer.
        event.registerAbove(VanillaGuiLayers.CROSSHAIR, Alterna.id("scanner_progress"), ScannerClient::renderProgress);
        event.registerAboveAll(Alterna.id("scanner_panel"), ScannerClient::renderPanel);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public static void addLayers(EntityRenderersEvent.AddLayers event) {
        // add our layer only where there is data to show, and only to living renderers
        for (EntityType<?> type : event.getEntityTypes()) {
            // Entity types without scan data never need the overlay, so they get no layer.
            if (ScanEntries.forEntity(BuiltInRegistries.ENTITY_TYPE.getKey(type)) == null) {
                continue;
            }
            EntityRenderer<?, ?> renderer = event.getRenderer(type);
            // Only living renderers accept render layers, so other renderers are skipped; the raw
            // cast bridges the wildcard generics.
            if (renderer instanceof LivingEntityRenderer living) {
                living.addLayer(new ScanOverlayLayer<>((RenderLayerParent) living));
            }
        }
    }

    // Per-tick data only. The wireframe (PlantShell.build()) is rebuilt only when
    // the cached shell is stale, not every tick.
    public static void onClientTick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer player = mc.player;
        scanning = player != null
                && player.isUsingItem()
                && player.getUseItem().is(ModItems.SCANNER.get());
        // Leaving scan mode wipes the tick state, so the ring and overlay stop and the next scan
        // starts from zero. Flash and panel fields are left alone so they can finish.
        if (!scanning || mc.level == null) {
            fxEntity = null;
            plantShell = null;
            fxPoint = null;
            progress = 0;
            target = null;
            targetKey = null;
            hasTarget = false;
            return;
        }

        // ---- entity OR block under the crosshair ----
        ScanEntries.Entry newTarget = null;
        Object newKey = null;
        Vec3 point = null;
        // Cleared every tick and set again only when an entity is hit.
        fxEntity = null;

        Vec3 eye = player.getEyePosition(1.0f);
        Vec3 look = player.getViewVector(1.0f);
        Vec3 end = eye.add(look.scale(RANGE));

        // The block clip runs first so that it can bound the entity search.
        BlockHitResult blockHit = mc.level.clip(new ClipContext(
                eye, end, ClipContext.Block.OUTLINE, ClipContext.Fluid.NONE, player));
        // On a miss the limit is RANGE squared (256); otherwise it is the squared distance to the
        // block hit, so entities behind a wall are not picked.
        double maxSq = blockHit.getType() == HitResult.Type.MISS
                ? RANGE * RANGE : eye.distanceToSqr(blockHit.getLocation());
        // The candidate region is the player's box stretched 16 blocks along the look vector and
        // grown by 1 on every side.
        AABB sweep = player.getBoundingBox().expandTowards(look.scale(RANGE)).inflate(1.0);
        EntityHitResult entityHit = ProjectileUtil.getEntityHitResult(
                player, eye, end, sweep,
                e -> !e.isSpectator() && e.isPickable(), maxSq);

        // An entity hit within maxSq always wins over the block.
        if (entityHit != null) {
            plantShell = null;
            Entity hit = entityHit.getEntity();
            // Parts resolve to their owner, so a multipart mob scans as one target and is keyed by
            // the owner's id.
            if (hit instanceof PartEntity<?> part) {
                hit = part.getParent(); // resolve mob PARTS to the owner entity
            }
            // The lookup may return null. The key is still set, so the target counts as present
            // with no data.
            newTarget = ScanEntries.forEntity(BuiltInRegistries.ENTITY_TYPE.getKey(hit.getType()));
            newKey = hit.getId();
            point = entityHit.getLocation();
            fxEntity = hit;
        } else if (blockHit.getType() == HitResult.Type.BLOCK) {
            BlockPos pos = blockHit.getBlockPos();
            BlockState state = mc.level.getBlockState(pos);
            newTarget = ScanEntries.forBlock(BuiltInRegistries.BLOCK.getKey(state.getBlock()));
            // An immutable copy is stored because the key is compared across later ticks.
            newKey = pos.immutable();
            point = blockHit.getLocation();
            // keep the existing shell while looking at the same plant/position;
            // re-validate periodically (plants break), never per tick
            PlantShell shell = plantShell;
            // The shell is rebuilt when there is none, when the entry changed, every 40 player
            // ticks, or when pos is neither its origin nor accepted by shellContains. Another
            // block of the same plant within Manhattan distance 63 therefore keeps the cached
            // shell.
            boolean stale = shell == null || shell.entry != newTarget
                    || (player.tickCount % 40) == 0
                    || (!shell.origin.equals(pos) && !shellContains(shell, pos));
            // A block with no entry gets no wireframe.
            plantShell = newTarget == null ? null
                    : stale ? PlantShell.build(mc.level, pos, newTarget) : shell;
        } else {
            plantShell = null;
        }
        // fxPoint is null when nothing is hit.
        fxPoint = point;
        hasTarget = newKey != null;

        if (!Objects.equals(newKey, targetKey) || newTarget != target) {
            // restarting the ring: a new target without scan data gets the fail sound
            if (hasTarget && newTarget == null && !Objects.equals(newKey, targetKey)) {
                // The fail sound fires only when the key changes, so staying on the same
                // unscannable thing plays it once rather than every tick.
                mc.getSoundManager().play(SimpleSoundInstance.forUI(
                        ModSounds.SCAN_FAIL.get(), 1.0f, 0.5f));
            }
            // Any change of key or entry restarts the ring from zero.
            progress = 0;
            targetKey = newKey;
            target = newTarget;
        }
        // Without data progress never advances and stays at 0.
        if (newTarget == null) {
            return;
        }

        progress++;
        // The tone plays on ticks 1, 21 and 41, with pitch 0.9 + progress / 45 × 0.3, which gives
        // about 0.907, 1.04 and 1.173.
        if (progress % 20 == 1) {
            // charging tone: slow pulse, slightly rising
            mc.getSoundManager().play(SimpleSoundInstance.forUI(
                    ModSounds.SCAN_LOOP.get(), 0.9f + (progress / (float) SCAN_TICKS) * 0.3f, 0.5f));
        }
        // Completion comes after 45 counted ticks on the same target.
        if (progress >= SCAN_TICKS) {
            // capture flash: snapshot exactly what this completed scan produced
            flashEntity = fxEntity;
            flashShell = plantShell;
            flashStart = mc.level.getGameTime();
            complete(mc, newTarget);
            // Once the item is released, the next tick sees scanning false and clears the rest of
            // the tick state.
            progress = 0;
            // stop using the scanner once the scan completes
            if (mc.gameMode != null) {
                mc.gameMode.releaseUsingItem(player);
            }
        }
    }

    /** Whether the cached shell still fits: near its origin and for the current target. */
    private static boolean shellContains(PlantShell shell, BlockPos pos) {
        // This reads the static target field, which at its only call site still holds the previous
        // tick's entry. Origins 64 or more blocks away, by Manhattan distance, are rejected.
        return shell.origin.distManhattan(pos) < 64
                && shell.entry == target;
    }

    /**
     * Skin blend strength for a render state: the charging scan fraction for the
     * entity being scanned, or the brief capture flash for the just-captured
     * one, whichever is stronger. 0 = no overlay.
     */
    static float overlayStrengthFor(LivingEntityRenderState state) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) {
            return 0.0f;
        }
        // One partial value is used for both matching and timing, so the overlay stays consistent
        // within a frame.
        float partial = ScanOverlayLayer.partial();
        float best = 0.0f;
        // Scan strength applies only while scanning, with a scannable target, and only to the
        // render state matching fxEntity.
        if (scanning && fxEntity != null && target != null
                && ScanOverlayLayer.matches(state, fxEntity, partial)) {
            best = skinStrength(progressFraction(partial), mc.level.getGameTime() + (double) partial);
        }
        // The flash can still apply after scanning has stopped; Math.max lets the stronger of the
        // two effects win.
        if (flashEntity != null) {
            float fade = flashFade(mc.level.getGameTime() + (double) partial);
            if (fade > 0.0f && ScanOverlayLayer.matches(state, flashEntity, partial)) {
                best = Math.max(best, fade);
            }
        }
        return best;
    }

    /**
     * The base rises from 0.35 to 0.9 with progress and is scaled by a pulse between 0.7 and 1.0.
     * At progress 0.5 the base is 0.625, so the result swings between about 0.44 and 0.625.
     */
    static float skinStrength(float progress, double time) {
        return (0.35f + 0.55f * progress)
                * (0.85f + 0.15f * Mth.sin(time * 0.6f));
    }

    /** Capture flash: 1 at capture, easing to 0 over FLASH_TICKS (game ticks). */
    static float flashFade(double time) {
        // For example, 8 ticks after capture t = 0.5 and the fade is 0.75; before flashStart or
        // after 16 ticks it is 0.
        float t = (float) ((time - flashStart) / FLASH_TICKS);
        return t < 0.0f || t > 1.0f ? 0.0f : 1.0f - t * t;
    }

    static float progressFraction(float partial) {
        // Adding partial makes the fraction grow smoothly between ticks; progress 9 with partial 0
        // gives 0.2, and the result is capped at 1.
        return target == null ? 0.0f : Math.min(1.0f, (progress + partial) / (float) SCAN_TICKS);
    }

    static boolean isScanning() {
        return scanning;
    }

    static boolean hasEntry() {
        return target != null;
    }

    private static void complete(Minecraft mc, ScanEntries.Entry entry) {
        // The previous narration is stopped so two voices never overlap.
        if (voice != null) {
            mc.getSoundManager().stop(voice);
        }
        mc.getSoundManager().play(SimpleSoundInstance.forUI(ModSounds.SCAN_COMPLETE.get(), 1.0f, 0.7f));
        mc.getSoundManager().play(SimpleSoundInstance.forUI(ModSounds.SCAN_PANEL.get(), 1.0f, 0.6f));
        // Voices are looked up by entry id. Entries without one play no narration, and the stopped
        // earlier instance stays in voice, so the waveform shows as idle.
        DeferredHolder<SoundEvent, SoundEvent> voiceEvent = ModSounds.SCAN_VOICES.get(entry.id());
        if (voiceEvent != null) {
            voice = SimpleSoundInstance.forUI(voiceEvent.get(), 1.0f, 1.0f);
            mc.getSoundManager().play(voice);
        }
        shown = entry;
        // A new completion replaces any panel that is showing and restarts its timers.
        shownAt = Util.getMillis();
    }

    private static void renderProgress(GuiGraphicsExtractor g, DeltaTracker delta) {
        // The ring and label show only while the scanner is in use, even with nothing under the
        // crosshair.
        if (!scanning) {
            return;
        }
        Minecraft mc = Minecraft.getInstance();
        Font font = mc.font;
        int cx = g.guiWidth() / 2;
        int cy = g.guiHeight() / 2;
        // Same formula as progressFraction, but using this frame's delta tracker.
        float fraction = target == null ? 0.0f
                : Math.min(1.0f, (progress + delta.getGameTimeDeltaPartialTick(false)) / (float) SCAN_TICKS);

        // ring: four corner brackets which converge toward the center as it fills.
        int r = 14 - (int) (fraction * 5.0f);
        int col = target != null ? CYAN : 0xFF6A7A80;
        // Bracket offset r shrinks from 14 to 9 pixels as fraction goes from 0 to 1; at 0.5 it is
        // 12. Each corner draws a 5-pixel horizontal arm and a 5-pixel vertical arm pointing
        // toward the center.
        for (int sx = -1; sx <= 1; sx += 2) {
            for (int sy = -1; sy <= 1; sy += 2) {
                int x = cx + sx * r;
                int y = cy + sy * r;
                g.fill(Math.min(x, x - sx * 4), y, Math.max(x, x - sx * 4) + 1, y + 1, col);
                g.fill(x, Math.min(y, y - sy * 4), x + 1, Math.max(y, y - sy * 4) + 1, col);
            }
        }

        Component label;
        // There are three labels: a scan with a title, something hit without data, or nothing hit.
        if (target != null) {
            label = Component.translatable("scanner.alterna.scanning").append(": ")
                    .append(Component.translatable(target.titleKey()));
        } else if (hasTarget) {
            label = Component.translatable("scanner.alterna.no_data");
        } else {
            label = Component.translatable("scanner.alterna.no_target");
        }
        int y = cy + 22;
        g.centeredText(font, label, cx, y, target != null ? CYAN : GREY);
        if (target != null) {
            int w = 90;
            int x0 = cx - w / 2;
            y += 12;
            // The bar is 90 pixels wide with a 1-pixel backing border, and fraction 0.5 fills 45
            // pixels. The percentage text is truncated, so it reads 100 only at a full bar.
            g.fill(x0 - 1, y - 1, x0 + w + 1, y + 4, 0xAA000000);
            g.fill(x0, y, x0 + (int) (w * fraction), y + 3, CYAN);
            g.centeredText(font, (int) (fraction * 100) + "%", cx, y + 7, GREY);
        }
    }

    private static void renderPanel(GuiGraphicsExtractor g, DeltaTracker delta) {
        ScanEntries.Entry entry = shown;
        if (entry == null) {
            return;
        }
        Minecraft mc = Minecraft.getInstance();
        Font font = mc.font;
        // elapsed is in real seconds, and the panel lasts the voice length plus 5 seconds before
        // clearing itself.
        float elapsed = (Util.getMillis() - shownAt) / 1000.0f;
        float total = entry.voiceSeconds() + 5.0f;
        if (elapsed > total) {
            shown = null;
            return;
        }
        // The panel slides in over the first 0.35 s and out over the last 0.45 s; the smaller of
        // the two is eased into slide.
        float in = Mth.clamp(elapsed / 0.35f, 0.0f, 1.0f);
        float out = Mth.clamp((total - elapsed) / 0.45f, 0.0f, 1.0f);
        float slide = easeOut(Math.min(in, out));

        int textW = PANEL_W - 16;
        String full = Component.translatable(entry.textKey()).getString();
        List<FormattedCharSequence> allLines = font.split(FormattedText.of(full), textW);
        // The height comes from the full text, not the typed part, so the panel does not grow
        // while typing. That is 44 for the header plus 10 per wrapped line plus 10, capped at
        // screen height minus 24.
        int panelH = 44 + allLines.size() * 10 + 10;
        panelH = Math.min(panelH, g.guiHeight() - 24);

        // slide 0 puts the panel just off the right edge, and slide 1 leaves an 8-pixel margin.
        int x = g.guiWidth() - (int) ((PANEL_W + 8) * slide);
        int y = 12;

        // background + cyan frame
        g.fill(x, y, x + PANEL_W, y + panelH, 0xD8081218);
        g.fill(x, y, x + PANEL_W, y + 2, CYAN);
        g.outline(x, y, PANEL_W, panelH, CYAN_DIM);
        g.fill(x + 3, y + panelH - 3, x + PANEL_W - 3, y + panelH - 2, 0x552A8FA8);

        // Header text is drawn at 0.75 scale. The 229 below is the panel's 172-pixel inner width
        // divided by 0.75, so the category lines up with the right edge.
        g.pose().pushMatrix();
        g.pose().translate(x + 6, y + 6);
        g.pose().scale(0.75f, 0.75f);
        g.text(font, Component.translatable("scanner.alterna.header"), 0, 0, CYAN_DIM, false);
        Component cat = Component.translatable("scanner.alterna.category." + entry.category().name().toLowerCase());
        // right-aligned in the 0.75-scaled header
        g.text(font, cat, 229 - font.width(cat), 0, CYAN_DIM, false);
        g.pose().popMatrix();

        // icon + title
        ItemStack icon = BuiltInRegistries.ITEM.getOptional(entry.icon()).map(ItemStack::new).orElse(ItemStack.EMPTY);
        int tx = x + 8;
        // An unknown icon id gives an empty stack, and then the title moves left to x + 8.
        if (!icon.isEmpty()) {
            g.item(icon, x + 6, y + 16);
            tx = x + 26;
        }
        g.text(font, Component.translatable(entry.titleKey()).withStyle(ChatFormatting.BOLD), tx, y + 20, WHITE, true);

        // voice waveform while speaking
        boolean speaking = voice != null && mc.getSoundManager().isActive(voice);
        // Five 2-pixel bars sit 4 pixels apart and are 1 to 7 pixels tall while the voice plays;
        // otherwise each bar stays 1 pixel tall.
        for (int i = 0; i < 5; i++) {
            float bounce = speaking ? Math.abs(Mth.sin(elapsed * 9.0f + i * 1.3f)) : 0.1f;
            int h = 1 + (int) (bounce * 6.0f);
            int bx = x + PANEL_W - 6 - 24 + i * 4;
            g.fill(bx, y + 27 - h, bx + 2, y + 27, speaking ? CYAN : CYAN_DIM);
        }

        g.fill(x + 6, y + 34, x + PANEL_W - 6, y + 35, CYAN_DIM);

        // typewriter — text reveal tracks the voice duration, so it ends roughly
        // when the sentence does.
        float typed = Mth.clamp(
                elapsed / Math.max(1.0f, entry.voiceSeconds() * 0.9f), 0.0f, 1.0f);
        // typed reaches 1 at 90% of the voice length, for example after 9 s for a 10 s voice, with
        // a floor of 1 second. The prefix is re-split every frame so it wraps like the full text.
        String partial = full.substring(0, Math.round(full.length() * typed));
        List<FormattedCharSequence> lines = font.split(FormattedText.of(partial), textW);
        int ly = y + 40;
        for (FormattedCharSequence line : lines) {
            // Lines that would overflow the capped panel height are dropped.
            if (ly > y + panelH - 12) {
                break;
            }
            g.text(font, line, x + 8, ly, 0xFFDDEFF3, false);
            ly += 10;
        }
        // The cursor blinks every third of a second after the last drawn line and disappears once
        // typing is done.
        if (typed < 1.0f && ((int) (elapsed * 3.0f) % 2 == 0) && ly > y + 40) {
            int cursorX = x + 8 + font.width(lines.get((ly - y - 40) / 10 - 1)) + 1;
            int cursorY = ly - 10;
            g.fill(cursorX, cursorY, cursorX + 4, cursorY + 8, CYAN);
        }

    }

    /**
     * Cubic ease-out, where 0.5 maps to 0.875, so the slide starts fast and settles gently.
     */
    private static float easeOut(float t) {
        float u = 1.0f - t;
        return 1.0f - u * u * u;
    }
}
