// Part of the stand-in for Mojang's vertex pipeline, so that the mod runs here: nothing is drawn; every vertex is
// recorded (position after its pose, and colour) for a run or a test to read.
package com.mojang.blaze3d.vertex;

import java.util.ArrayList;
import java.util.List;

public class RecordingVertexConsumer implements VertexConsumer {
    /** x, y, z, then the colour as ARGB. */
    public final List<float[]> vertices = new ArrayList<>();

    @Override
    public VertexConsumer addVertex(float x, float y, float z) {
        vertices.add(new float[]{x, y, z, 0});
        return this;
    }

    @Override
    public VertexConsumer setColor(int r, int g, int b, int a) {
        if (!vertices.isEmpty()) vertices.get(vertices.size() - 1)[3] = (a << 24 | r << 16 | g << 8 | b);
        return this;
    }

    @Override public VertexConsumer setUv(float u, float v) { return this; }

    @Override public VertexConsumer setOverlay(int overlay) { return this; }

    @Override public VertexConsumer setLight(int light) { return this; }

    @Override public VertexConsumer setNormal(float x, float y, float z) { return this; }
}
