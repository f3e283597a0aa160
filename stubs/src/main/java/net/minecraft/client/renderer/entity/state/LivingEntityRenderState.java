// Stand-in for the game's LivingEntityRenderState, so that the mod runs here.
package net.minecraft.client.renderer.entity.state;

public class LivingEntityRenderState extends EntityRenderState {
    public float bodyRot;
    public float yRot;
    public float xRot;
    public float scale = 1.0F;
    public float ageScale = 1.0F;
    public boolean isBaby;
    public float walkAnimationPos;
    public float walkAnimationSpeed;
    public float deathTime;
    public boolean hasRedOverlay;
}
