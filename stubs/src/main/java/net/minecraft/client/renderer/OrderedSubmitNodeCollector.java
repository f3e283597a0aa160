// Stand-in for the game's OrderedSubmitNodeCollector (what a renderer hands its draws to), so that the mod runs here.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.Model;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.world.item.ItemStack;

import org.jspecify.annotations.Nullable;

public interface OrderedSubmitNodeCollector {
    <S> void submitModel(Model<? super S> model, S state, PoseStack poseStack, RenderType renderType, int light,
                         int overlay, int color, @Nullable TextureAtlasSprite sprite, int outlineColor,
                         ModelFeatureRenderer.@Nullable CrumblingOverlay crumbling);

    void submitItem(PoseStack poseStack, ItemStack stack, int light, int overlay, int outlineColor);

    void submitCustomGeometry(PoseStack poseStack, RenderType renderType, CustomGeometryRenderer geometry);

    /** Writes vertices in the given pose. */
    @FunctionalInterface
    interface CustomGeometryRenderer {
        void render(PoseStack.Pose pose, VertexConsumer consumer);
    }
}
