/*
 * Holds the Armor Overlord's per-frame data: the standard living-entity fields plus the procedural
 * pose that OverlordAnimator writes and the model and glow layer read. The arrays are final and
 * fixed in size: four entries for the feet and two for the arms. Writers fill them in place rather
 * than replacing them, and a given index means the same foot or arm in every parallel array.
 */
package com.lansaza.alterna.client.render.state;

import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;

/**
 * Estado por render do Armor Overlord: além do visual padrão, carrega a pose
 * procedural (pernas, corpo, braços e cérebro) que o renderer preenche a
 * partir da entidade via {@link com.lansaza.alterna.entity.OverlordAnimator}
 * durante {@code extractRenderState}.
 */
public class ArmorOverlordRenderState extends LivingEntityRenderState {
    /** Se as 4 pernas usam as posições de pé calculadas. */
    public boolean legsActive;
    /** Posição de cada pé. */
    public final float[] footX = new float[4];
    /**
     * footX, footY and footZ are parallel arrays: index i in each one is the same foot.
     */
    public final float[] footY = new float[4];
    public final float[] footZ = new float[4];
    /** Postura do corpo: pitch, roll, queda e balanço do passo. */
    public float bodyPitch;
    public float bodyRoll;
    public float bodyDrop;
    public float stepBob;
    public float stepSway;
    /** Braços: mira e extensão de cada um. */
    public final float[] armX = new float[2];
    /**
     * armX, armY, armZ, armReach and bladeOpen are indexed alike, with one slot per arm.
     */
    public final float[] armY = new float[2];
    public final float[] armZ = new float[2];
    public final float[] armReach = new float[2];
    /** Abertura das lâminas de cada braço. */
    public final float[] bladeOpen = new float[2];
    /** Intensidade do emissivo do cérebro. */
    public float brainGlow;
    public float stomp;
}
