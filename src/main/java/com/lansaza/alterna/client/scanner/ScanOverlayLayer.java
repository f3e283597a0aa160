/*
 * Draws a translucent swirl over a living entity's model whenever ScannerClient reports a positive
 * overlay strength for its render state. submit asks overlayStrengthFor for that strength, and
 * that method uses matches and partial to tie the render state back to the scanned or
 * just-captured entity.
 */
package com.lansaza.alterna.client.scanner;

import com.lansaza.alterna.Alterna;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.Identifier;
import net.minecraft.util.ARGB;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;

/**
 * Render layer for scanned entities, vanilla submit-node pipeline.
 * <p>
 * Two effects, both just a translucent skin pass:
 * <ul>
 *   <li>the "scanning" transparency — fraction follows how long you have the
 *       entity looked at;</li>
 *   <li>the capture flash right after completion.</li>
 * </ul>
 */
public class ScanOverlayLayer<S extends LivingEntityRenderState, M extends EntityModel<? super S>>
        extends RenderLayer<S, M> {

    static final Identifier TEXTURE = Alterna.id("textures/misc/scan_overlay.png");

    public ScanOverlayLayer(RenderLayerParent<S, M> renderer) {
        super(renderer);
    }

    @Override
    public void submit(PoseStack poseStack, SubmitNodeCollector collector, int lightCoords,
                       S state, float yRot, float xRot) {
        // A zero strength means neither a running scan nor a capture flash applies to this entity,
        // so nothing is drawn.
        float strength = ScannerClient.overlayStrengthFor(state);
        if (strength <= 0.0F) {
            return;
        }
        // ageInTicks drives the two texture scroll offsets, and each is wrapped with % 1.0F so it
        // stays within (-1, 1) however old the entity gets.
        float t = state.ageInTicks;

        // Clamping keeps the channel values within 0..255. For example, strength 0.5 gives a = 127
        // and a color of red 44, green 114, blue 127, while alpha stays fixed at 255.
        int a = (int) (Mth.clamp(strength, 0.0F, 1.0F) * 255.0F);
        int color = ARGB.color(255, (int) (a * 0.35F), (int) (a * 0.9F), a);

        // The parent model and state are reused, so the swirl follows the entity's current pose
        // and animation.
        collector.order(1).submitModel(getParentModel(), state, poseStack,
                RenderTypes.energySwirl(TEXTURE, t * 0.003F % 1.0F, -t * 0.02F % 1.0F),
                lightCoords, OverlayTexture.NO_OVERLAY, color, null,
                state.outlineColor, null);
    }

    /** True if the render state belongs to this entity (same type, same interpolated position). */
    public static boolean matches(LivingEntityRenderState state, Entity e, float partial) {
        // The type check runs first because it is cheap and rejects most render states before any
        // position math.
        if (state.entityType != e.getType()) {
            return false;
        }
        // The entity's position is interpolated with the same partial tick as the frame, so it can
        // be compared with the render state's extracted x, y and z.
        double x = Mth.lerp(partial, e.xOld, e.getX());
        double y = Mth.lerp(partial, e.yOld, e.getY());
        double z = Mth.lerp(partial, e.zOld, e.getZ());
        // Each axis may differ by less than 0.05 blocks, which allows for small interpolation
        // drift between the two positions.
        return Math.abs(state.x - x) < 0.05
                && Math.abs(state.y - y) < 0.05
                && Math.abs(state.z - z) < 0.05;
    }

    /**
     * Returns the partial tick of the current frame, which callers pass to matches and to the
     * time-based fades.
     */
    static float partial() {
        return Minecraft.getInstance().getDeltaTracker().getGameTimeDeltaPartialTick(false);
    }
}
