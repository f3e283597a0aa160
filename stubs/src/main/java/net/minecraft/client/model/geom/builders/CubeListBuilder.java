// Stand-in for the game's CubeListBuilder (the boxes of a model part), so that the mod runs here.
package net.minecraft.client.model.geom.builders;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import net.minecraft.core.Direction;

public class CubeListBuilder {
    /** A box: its corner, size, texture offset, mirroring and the faces it shows. */
    public record Cube(float x, float y, float z, float w, float h, float d, int u, int v, boolean mirror,
                       EnumSet<Direction> faces) {}

    private final List<Cube> cubes = new ArrayList<>();
    private int u;
    private int v;
    private boolean mirror;

    public static CubeListBuilder create() { return new CubeListBuilder(); }

    public CubeListBuilder texOffs(int u, int v) {
        this.u = u;
        this.v = v;
        return this;
    }

    public CubeListBuilder mirror() { return mirror(true); }

    public CubeListBuilder mirror(boolean mirror) {
        this.mirror = mirror;
        return this;
    }

    public CubeListBuilder addBox(float x, float y, float z, float w, float h, float d) {
        return addBox(x, y, z, w, h, d, EnumSet.allOf(Direction.class));
    }

    public CubeListBuilder addBox(float x, float y, float z, float w, float h, float d, EnumSet<Direction> faces) {
        cubes.add(new Cube(x, y, z, w, h, d, u, v, mirror, faces));
        return this;
    }

    public List<Cube> getCubes() { return cubes; }
}
