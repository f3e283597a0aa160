/*
 * Draws the climbing zombie with the game's zombie renderer and model, wearing the mod's texture.
 */
package com.lansaza.alterna.client;

import com.lansaza.alterna.Alterna;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.ZombieRenderer;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.resources.Identifier;

public class ClimbingZombieRenderer extends ZombieRenderer {
    private static final Identifier TEXTURE = Alterna.id("textures/entity/climbing_zombie/climbing_zombie.png");

    public ClimbingZombieRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public Identifier getTextureLocation(LivingEntityRenderState state) {
        return TEXTURE;
    }
}
