/*
 * Holds the grapple hook's per-frame data: an offset for where its line starts, which is Vec3.ZERO
 * until set so an unfilled state means no offset, and whether the hook is anchored, which is false
 * by default.
 */
package com.lansaza.alterna.client.render.state;

import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.world.phys.Vec3;

/**
 * Estado do renderer do gancho: deslocamento da origem da linha e se o gancho
 * está fixado.
 */
public class GrappleHookRenderState extends EntityRenderState {
    public Vec3 lineOriginOffset = Vec3.ZERO;
    public boolean anchored;
}
