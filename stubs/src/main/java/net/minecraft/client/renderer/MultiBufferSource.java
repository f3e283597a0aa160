// Stand-in for the game's MultiBufferSource, so that the mod runs here: one recording buffer per render type, and the
// batches ended so far, for a run or a test to read.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.RecordingVertexConsumer;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.renderer.rendertype.RenderType;

public interface MultiBufferSource {
    VertexConsumer getBuffer(RenderType type);

    class BufferSource implements MultiBufferSource {
        /** A batch that was ended: its render type and its vertices. */
        public record Batch(RenderType type, List<float[]> vertices) {}

        private final Map<RenderType, RecordingVertexConsumer> open = new LinkedHashMap<>();
        public final List<Batch> drawn = new ArrayList<>();

        @Override
        public VertexConsumer getBuffer(RenderType type) {
            return open.computeIfAbsent(type, t -> new RecordingVertexConsumer());
        }

        public void endBatch(RenderType type) {
            RecordingVertexConsumer buffer = open.remove(type);
            if (buffer != null) drawn.add(new Batch(type, buffer.vertices));
        }
    }
}
