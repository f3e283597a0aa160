// Stand-in for the game's TextureAtlasSprite, so that the mod runs here.
package net.minecraft.client.renderer.texture;

public class TextureAtlasSprite {
}
