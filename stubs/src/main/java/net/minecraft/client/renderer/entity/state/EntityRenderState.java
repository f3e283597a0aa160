// Stand-in for the game's EntityRenderState, so that the mod runs here: what a renderer reads of an entity for one
// frame.
package net.minecraft.client.renderer.entity.state;

import net.minecraft.world.entity.EntityType;

public class EntityRenderState {
    public EntityType<?> entityType;
    public double x;
    public double y;
    public double z;
    public float ageInTicks;
    public float boundingBoxWidth;
    public float boundingBoxHeight;
    public boolean isInvisible;
    public boolean isFullyFrozen;
    public int lightCoords = 0xF000F0;
    public int outlineColor;
}
