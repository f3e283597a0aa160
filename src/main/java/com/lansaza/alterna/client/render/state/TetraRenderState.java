/*
 * Holds the Tetra's per-frame data, filled by TetraRenderer.extractRenderState. It extends
 * HoldingEntityRenderState so that TetraHeldItemLayer can read heldItem from the same object that
 * the model and setupRotations use.
 */
package com.lansaza.alterna.client.render.state;

import net.minecraft.client.renderer.entity.state.HoldingEntityRenderState;

/** Estado por render da Tetrá, incluindo os ângulos de voo. */
public class TetraRenderState extends HoldingEntityRenderState {
    public boolean flying;
    public boolean perched;
    public boolean diving;
    public boolean tame;
    /** Yaw congelado no poleiro (substitui o bodyRot). */
    public float perchYaw;
    /**
     * roll and flightPitch are passed to rotationDegrees, so they are in degrees, unlike
     * groundPitch.
     */
    public float roll;
    public float flightPitch;
    /** 1 = bater de asas normal. */
    public float flap = 1.0F;
    public float flapPhase;
    /** Pose da cauda. */
    public float tailSwing;
    public float tailLift;
    /** Inclinação do corpo no chão, em radianos. */
    public float groundPitch;
}
