/*
 * Holds the Cragback's per-frame data filled by CragbackRenderer.extractRenderState: eat, drink
 * and charge values sampled at the partial tick, plus the leg solution, whose fixed four-slot foot
 * arrays are written in place.
 */
package com.lansaza.alterna.client.render.state;

import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;

/**
 * Estado por render do Cragback: além do visual padrão, carrega os valores de
 * animação já resolvidos (comer, beber, investida e pernas).
 */
public class CragbackRenderState extends LivingEntityRenderState {
    /**
     * The eat and drink values come from the entity's interpolated getters, so they change
     * smoothly between ticks.
     */
    public float eatAnimation;
    public float drinkAnimation;
    public boolean charging;
    /** Se as pernas usam as posições de pé calculadas. */
    public boolean legsActive;
    /** Posição de cada pé. */
    public final float[] footX = new float[4];
    /**
     * Parallel to footX and footZ, with one slot per foot and the same index for the same foot.
     */
    public final float[] footY = new float[4];
    public final float[] footZ = new float[4];
    /** Postura do corpo e balanço do passo. */
    public float bodyPitch;
    public float bodyRoll;
    public float bodyDrop;
    public float stepBob;
    public float stepSway;
}
