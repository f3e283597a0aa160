// Stand-in for the game's SubmitNodeStorage, so that the mod runs here: nothing is drawn; each submission is recorded
// (model or item, render type, pose, colour, order, and the vertices of custom geometry) for a run or a test to read.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.RecordingVertexConsumer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.model.Model;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.world.item.ItemStack;

import org.joml.Matrix4f;
import org.jspecify.annotations.Nullable;

public class SubmitNodeStorage implements SubmitNodeCollector {
    /** One submission: a model with its state, an item, or custom geometry with its vertices. */
    public record Submission(int order, @Nullable Model<?> model, @Nullable Object state, @Nullable ItemStack item,
                             @Nullable RenderType renderType, Matrix4f pose, int color, List<float[]> vertices) {}

    public final List<Submission> submissions = new ArrayList<>();

    @Override
    public OrderedSubmitNodeCollector order(int order) { return new Ordered(order); }

    @Override
    public <S> void submitModel(Model<? super S> model, S state, PoseStack poseStack, RenderType renderType, int light,
                                int overlay, int color, @Nullable TextureAtlasSprite sprite, int outlineColor,
                                ModelFeatureRenderer.@Nullable CrumblingOverlay crumbling) {
        order(0).submitModel(model, state, poseStack, renderType, light, overlay, color, sprite, outlineColor, crumbling);
    }

    @Override
    public void submitItem(PoseStack poseStack, ItemStack stack, int light, int overlay, int outlineColor) {
        order(0).submitItem(poseStack, stack, light, overlay, outlineColor);
    }

    @Override
    public void submitCustomGeometry(PoseStack poseStack, RenderType renderType, CustomGeometryRenderer geometry) {
        order(0).submitCustomGeometry(poseStack, renderType, geometry);
    }

    private final class Ordered implements OrderedSubmitNodeCollector {
        private final int order;

        Ordered(int order) { this.order = order; }

        @Override
        public <S> void submitModel(Model<? super S> model, S state, PoseStack poseStack, RenderType renderType,
                                    int light, int overlay, int color, @Nullable TextureAtlasSprite sprite,
                                    int outlineColor, ModelFeatureRenderer.@Nullable CrumblingOverlay crumbling) {
            // Light, overlay, sprite, outline colour and crumbling overlay are dropped here,
            // whereas the game keeps them to draw the model.
            submissions.add(new Submission(order, model, state, null, renderType, new Matrix4f(poseStack.last().pose()),
                    color, List.of()));
        }

        @Override
        public void submitItem(PoseStack poseStack, ItemStack stack, int light, int overlay, int outlineColor) {
            // Light, overlay and outline colour are dropped here, and the colour is fixed at -1,
            // whereas the game draws the item with them.
            submissions.add(new Submission(order, null, null, stack, null, new Matrix4f(poseStack.last().pose()), -1,
                    List.of()));
        }

        @Override
        public void submitCustomGeometry(PoseStack poseStack, RenderType renderType, CustomGeometryRenderer geometry) {
            RecordingVertexConsumer vertices = new RecordingVertexConsumer();
            geometry.render(poseStack.last(), vertices);
            submissions.add(new Submission(order, null, null, null, renderType, new Matrix4f(poseStack.last().pose()), -1,
                    vertices.vertices));
        }
    }
}
