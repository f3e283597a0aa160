// Stand-in for the game's RenderType (how a submission is drawn), so that the mod runs here: a name and the texture.
package net.minecraft.client.renderer.rendertype;

import net.minecraft.resources.Identifier;

import org.jspecify.annotations.Nullable;

public record RenderType(String name, @Nullable Identifier texture) {
}
