/*
 * Draws scanner effects after translucent particles each frame. While ScannerClient reports an
 * active scan with a target point, a tinted copy of the plant shell brightens with scan progress,
 * and a pulsing ribbon runs from an estimated hand position to the target. After a scan, the
 * captured shell flashes and fades. Geometry is given in world coordinates and shifted through one
 * matrix by the negated camera position. Both shells share one energy-swirl render type that is
 * flushed once, and the ribbon uses a separate quad type flushed on its own. All state is read
 * from ScannerClient's static fields, and nothing is kept here between frames.
 */
package com.lansaza.alterna.client.scanner;

import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

import org.joml.Matrix4f;

/**
 * In-world FX while the handheld scanner runs: a translucent blue energy-swirl copy of the targeted
 * plant strengthening as the scan fills, plus a glow ribbon from the player's hand out to it.
 */
public final class ScannerFx {

    private ScannerFx() {}

    public static void onRenderLevel(RenderLevelStageEvent.AfterTranslucentParticles event) {
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer player = mc.player;
        if (mc.level == null || player == null) return;
        // The partial tick is added to game time so the swirl scroll and the beam pulse move
        // smoothly between ticks instead of stepping once per tick.
        float partial = mc.getDeltaTracker().getGameTimeDeltaPartialTick(false);
        double time = mc.level.getGameTime() + (double) partial;

        boolean scanning = ScannerClient.isScanning() && ScannerClient.fxPoint != null;
        float flash = ScannerClient.flashFade(time);
        // Returns before touching any buffer when there is neither a live scan with a target point
        // nor a flash with a captured shell left.
        if (!scanning && (flash <= 0f || ScannerClient.flashShell == null)) return;

        Vec3 cam = mc.gameRenderer.getMainCamera().position();
        // World space relative to the camera.
        Matrix4f pose = new Matrix4f().translate((float) -cam.x, (float) -cam.y, (float) -cam.z);

        MultiBufferSource.BufferSource buffers = mc.renderBuffers().bufferSource();
        // The two texture offsets scroll at different rates (0.003 and 0.02 per tick) and are
        // wrapped by %; since Java's % keeps the sign, the second offset stays in -1..0.
        RenderType skin = RenderTypes.energySwirl(
                ScanOverlayLayer.TEXTURE, (float) ((time * 0.003) % 1.0), (float) ((-time * 0.02) % 1.0));
        // Set once any shell has written to the skin buffer, so endBatch for that type is only
        // issued when something was drawn.
        boolean drewSkin = false;

        // Copy of the plant under scan, once it has a known entry.
        if (scanning && ScannerClient.plantShell != null && ScannerClient.hasEntry()) {
            float s = ScannerClient.skinStrength(ScannerClient.progressFraction(partial), time);
            shell(buffers.getBuffer(skin), pose, ScannerClient.plantShell, s);
            drewSkin = true;
        }
        // The captured copy flashing and fading after the scan.
        if (flash > 0f && ScannerClient.flashShell != null) {
            // The flash value itself is the strength, so the copy dims as flashFade falls to zero.
            shell(buffers.getBuffer(skin), pose, ScannerClient.flashShell, flash);
            drewSkin = true;
        }
        // Both shells are flushed in one batch before the beam is drawn.
        if (drewSkin) buffers.endBatch(skin);

        // Beam from the hand to the target while scanning.
        if (scanning) {
            RenderType quads = RenderTypes.debugQuads();
            Vec3 to = ScannerClient.fxPoint;
            // An entity target is aimed at its interpolated mid-height rather than the stored
            // point, so the beam follows a moving mob.
            if (ScannerClient.fxEntity != null) {
                Entity e = ScannerClient.fxEntity;
                to = e.getPosition(partial).add(0, e.getBbHeight() * 0.5, 0);
            }
            // hasEntry sets the beam's base alpha: full when the plant is known, 40% otherwise.
            beam(buffers.getBuffer(quads), pose, cam, handPos(player, partial), to, time, ScannerClient.hasEntry());
            buffers.endBatch(quads);
        }
    }

    /** Emits the shell's quads at {@code strength} brightness. */
    private static void shell(VertexConsumer c, Matrix4f m, PlantShell shell, float strength) {
        // Strength is clamped, then tints a cyan colour; for example, 0.5 gives v=127 and r=44,
        // g=114, b=127, with alpha always 255.
        int v = (int) (Mth.clamp(strength, 0f, 1f) * 255f);
        int r = (int) (v * 0.35f), g = (int) (v * 0.9f), b = v;
        // Each quad array holds four xyz corners at indices 0..11 and a normal at 12..14.
        for (float[] q : shell.quads) {
            float nx = q[12], ny = q[13], nz = q[14];
            for (int i = 0; i < 4; i++) {
                float x = q[i * 3], y = q[i * 3 + 1], z = q[i * 3 + 2];
                // UVs are planar projections at a quarter-block scale: faces whose normal has a y
                // part map x and z, and other faces map x+z across and y up; for example, x=2,
                // z=1, y=3 on a side face gives u=0.75, w=0.75.
                float u = ny != 0f ? x * 0.25f : (x + z) * 0.25f;
                float w = ny != 0f ? z * 0.25f : y * 0.25f;
                c.addVertex(m, x, y, z).setColor(r, g, b, 255).setUv(u, w).setOverlay(OverlayTexture.NO_OVERLAY).setLight(15728880).setNormal(nx, ny, nz);
            }
        }
    }

    /**
     * The emitter's in-world position: in front of the eyes, slightly down, and offset to the side
     * of the arm holding the used item.
     */
    private static Vec3 handPos(LocalPlayer player, float partial) {
        Vec3 eye = player.getEyePosition(partial);
        Vec3 look = player.getViewVector(partial);
        Vec3 right = look.cross(new Vec3(0, 1, 0)).normalize();
        Vec3 up = right.cross(look).normalize();
        boolean usingMain = player.getUsedItemHand() == InteractionHand.MAIN_HAND;
        // True when the used hand sits on the right, for example a left-handed player using the
        // off hand (false == false).
        boolean onRight = usingMain == (player.getMainArm() == HumanoidArm.RIGHT);
        // Places the emitter half a block ahead of the eyes, 0.26 to the side and 0.2 down.
        return eye.add(look.scale(0.5))
                .add(right.scale(onRight ? 0.26 : -0.26))
                .add(up.scale(-0.20));
    }

    /**
     * A camera-facing ribbon from {@code from} to {@code to}: a thin bright core wrapped in a wider,
     * faint halo, pulsing along its length over time.
     */
    private static void beam(VertexConsumer c, Matrix4f m, Vec3 cam, Vec3 from, Vec3 to, double time, boolean known) {
        Vec3 d = to.subtract(from);
        double len = d.length();
        // Targets closer than 0.1 block draw nothing, which also keeps the division below away
        // from a near-zero length.
        if (len < 0.1) return;
        Vec3 dir = d.scale(1.0 / len);
        // About five segments per block, with at least eight; a 3-block beam gets 15.
        int segments = Math.max(8, (int) (len * 5));
        float baseAlpha = known ? 1f : 0.4f;
        for (int i = 0; i < segments; i++) {
            double t0 = (double) i / segments, t1 = (double) (i + 1) / segments;
            Vec3 p0 = from.add(d.scale(t0)), p1 = from.add(d.scale(t1));
            Vec3 side = dir.cross(p0.subtract(cam)).normalize(); // billboard toward the camera
            // The dash ranges from 0.2 to 1.0 and travels along the beam as time grows, at four
            // radians of phase per block.
            float dash = 0.6f + 0.4f * Mth.sin(t0 * len * 4 - time * 0.8);
            float fade = (float) Mth.clamp(t0 * len / 0.5, 0, 1); // fade in over the first half block
            ribbon(c, m, p0, p1, side, 0.012, baseAlpha * fade * (0.7f + 0.3f * dash)); // core
            ribbon(c, m, p0, p1, side, 0.05, baseAlpha * fade * 0.18f * dash);          // faint halo
        }
    }

    private static void ribbon(VertexConsumer c, Matrix4f m, Vec3 p0, Vec3 p1, Vec3 side, double halfWidth, float alpha) {
        // The side vector is unit length, so the ribbon is twice halfWidth wide: 0.024 blocks for
        // the core and 0.1 for the halo.
        Vec3 s = side.scale(halfWidth);
        int a = (int) (Mth.clamp(alpha, 0f, 1f) * 255f);
        vertex(c, m, p0.add(s), a);
        vertex(c, m, p0.subtract(s), a);
        vertex(c, m, p1.subtract(s), a);
        vertex(c, m, p1.add(s), a);
    }

    private static void vertex(VertexConsumer c, Matrix4f m, Vec3 p, int alpha) {
        // Only position and colour are set; every vertex has the same cyan, and only alpha varies.
        c.addVertex(m, (float) p.x, (float) p.y, (float) p.z).setColor(80, 225, 255, alpha);
    }
}
