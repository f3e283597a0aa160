/*
 * Builds a seeded mushroom shape as two lists of primitives and then rasterizes them into block
 * kinds. The primitives are tapered capsules for the woven stalk strands, roots, ribs and shelf
 * stems, and tilted wavy-rimmed discs for the caps. build fills both lists from one RandomSource
 * and computes an integer bounding box over them. place clips that box, draws every cap and then
 * every capsule, and asks a Sink for each cell's status before emitting a Kind. The bounds fields
 * are set only by computeBounds at the end of build, so bounds, rootTopY and place rely on build
 * having finished.
 */
package com.lansaza.alterna.worldgen;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.levelgen.structure.BoundingBox;

/**
 * Generative mushroom geometry: a braided network of capsule strands plus an
 * umbrella cap — a disc lying across the stalk whose rim is wavy. The strands
 * sweep up from the base into the cap, with optional side shelf caps.
 */
public final class WeavecapGeometry {

    public enum Size { SMALL, MEDIUM, GIANT }

    /** Horizontal reach budget (blocks) for each size. */
    public static int maxReach(Size size) {
        // Example: a GIANT tree is given 30 blocks of horizontal reach, nearly four times a SMALL
        // one's 8.
        return switch (size) {
            case SMALL -> 8;
            case MEDIUM -> 16;
            case GIANT -> 30;
        };
    }

    /** A round-capped cylinder segment (tapered: radius r0 → r1). */
    private record Capsule(double x0, double y0, double z0, double r0,
                           double x1, double y1, double z1, double r1) {
    }

    /** An umbrella cap: a drooping disc with a wavy rim, oriented by its normal (nx, ny, nz). */
    private record Cap(double cx, double cy, double cz, double radius, double thickness,
                       double nx, double ny, double nz, long noiseSeed) {
    }

    private final List<Capsule> strands = new ArrayList<>();
    /**
     * The main cap is always added first, which rootTopY relies on; shelf caps follow it.
     */
    private final List<Cap> caps = new ArrayList<>();
    /**
     * Inclusive block bounds covering every primitive plus padding; they hold the Integer
     * sentinels until computeBounds runs.
     */
    private int minX, minY, minZ, maxX, maxY, maxZ;

    private WeavecapGeometry() {
    }

    public static WeavecapGeometry build(long seed, BlockPos base, Size size) {
        WeavecapGeometry g = new WeavecapGeometry();
        // Every shape choice below draws from this one generator, so the same seed, base and size
        // reproduce the same tree, and inserting or reordering any draw changes everything drawn
        // after it.
        RandomSource r = RandomSource.create(seed);

        int height;
        int strandCount;
        double baseSpread;   // how wide the foot flares
        double waist;        // the stalk narrows toward this
        double capRadius;
        double capThick;
        // Each size fixes the stalk height range, strand count and radii; for example SMALL gives
        // a height of 7 to 11 and a cap radius of 4.0 to 5.5.
        switch (size) {
            case SMALL -> {
                height = 7 + r.nextInt(5);
                strandCount = 3;
                baseSpread = 2.0;
                waist = 0.8;
                capRadius = 4.0 + r.nextDouble() * 1.5;
                capThick = 2.0;
            }
            case MEDIUM -> {
                height = 15 + r.nextInt(9);
                strandCount = 5 + r.nextInt(2);
                baseSpread = 5.0;
                waist = 1.8;
                capRadius = 9.0 + r.nextDouble() * 3.0;
                capThick = 2.5;
            }
            default -> {
                height = 36 + r.nextInt(18);
                strandCount = 7 + r.nextInt(3);
                baseSpread = 10.0;
                waist = 3.0;
                capRadius = 18.0 + r.nextDouble() * 6.0;
                capThick = 3.5;
            }
        }

        double leanAngle = r.nextDouble() * Math.PI * 2.0;
        // The top is offset from the base centre by 6 to 18 percent of the height, so a height-10
        // stalk leans 0.6 to 1.8 blocks in a random direction.
        double leanAmount = height * (0.06 + r.nextDouble() * 0.12);
        double topX = base.getX() + 0.5 + Math.cos(leanAngle) * leanAmount;
        double topZ = base.getZ() + 0.5 + Math.sin(leanAngle) * leanAmount;
        double topY = base.getY() + height;
        // Radius of the strand ring where the strands meet the cap.
        double flare = Math.max(1.5, capRadius * 0.35);
        double thick = size == Size.GIANT ? 1.45 : size == Size.MEDIUM ? 1.05 : 0.8;

        // There are at least eight segments per strand and about one per block of height on taller
        // stalks, so SMALL gets 8 to 11.
        int segs = Math.max(8, height);
        for (int s = 0; s < strandCount; s++) {
            // Strands start evenly spaced around the base with up to 0.5 radians of jitter;
            // alternating twist signs make neighbouring strands spiral opposite ways and cross,
            // forming the braid, and wob shifts each strand's small sine wiggle.
            double a0 = (Math.PI * 2) * s / strandCount + r.nextDouble() * 0.5;
            double twist = (s % 2 == 0 ? 1.0 : -1.0) * (1.2 + r.nextDouble() * 1.4);
            double wob = r.nextDouble() * 10;
            double px = 0, py = 0, pz = 0, pr = 0;
            // Root strand: reaches from below the base out into the soil.
            {
                // The root runs from 1.4 to 2.2 base spreads out and 1.5 below the base, up to the
                // strand's foot at one base spread and base height plus 0.5, next to the first
                // stalk point.
                double rootLen = baseSpread * (1.4 + r.nextDouble() * 0.8);
                double rx = base.getX() + 0.5 + Math.cos(a0) * rootLen;
                double rz = base.getZ() + 0.5 + Math.sin(a0) * rootLen;
                double bx = base.getX() + 0.5 + Math.cos(a0) * baseSpread;
                double bz = base.getZ() + 0.5 + Math.sin(a0) * baseSpread;
                g.strands.add(new Capsule(rx, base.getY() - 1.5, rz, thick * 0.7,
                        bx, base.getY() + 0.5, bz, thick * 1.15));
            }
            // Points run from f = 0 at the base to f = 1 at the top; each point after the first
            // closes a capsule from the previous one, so segs + 1 points give segs capsules whose
            // radii match at shared ends.
            for (int i = 0; i <= segs; i++) {
                double f = (double) i / segs;
                // Radius profile: wide base → slim waist → flared stalk.
                double rad;
                // Example: for SMALL at f = 0.3, smooth(0.5) is 0.5, so the ring radius is 2.0 +
                // (0.8 - 2.0) × 0.5 = 1.4; it reaches the waist at f = 0.6 and then widens to
                // flare at the top.
                if (f < 0.6) {
                    rad = baseSpread + (waist - baseSpread) * smooth(f / 0.6);
                } else {
                    rad = waist + (flare - waist) * smooth((f - 0.6) / 0.4);
                }
                double ang = a0 + twist * f + Math.sin(f * 6.0 + wob) * 0.15;
                // Center line drifts from base to top center as f→1.
                double cx = (base.getX() + 0.5) + (topX - base.getX() - 0.5) * f;
                double cz = (base.getZ() + 0.5) + (topZ - base.getZ() - 0.5) * f;
                double x = cx + Math.cos(ang) * rad;
                double z = cz + Math.sin(ang) * rad;
                double y = (base.getY() + 0.5) + (topY - base.getY()) * f;
                // Strands thin from 1.15 to 0.8 times thick along their length, for example from
                // 0.92 down to 0.64 blocks for SMALL.
                double sr = thick * (1.15 - 0.35 * f);
                if (i > 0) {
                    g.strands.add(new Capsule(px, py, pz, pr, x, y, z, sr));
                }
                px = x; py = y; pz = z; pr = sr;
            }
            // Rib from the strand's top out under the cap, ending below its underside.
            double ang = a0 + twist;
            // The rib starts at the last stalk point and ends 0.7 cap radii out along the fully
            // twisted angle, 0.6 cap thicknesses below topY, which is near the cap's underside.
            g.strands.add(new Capsule(px, py, pz, thick * 0.7,
                    topX + Math.cos(ang) * capRadius * 0.7, topY - capThick * 0.6,
                    topZ + Math.sin(ang) * capRadius * 0.7, thick * 0.45));
        }

        // Main cap, slightly tilted toward the lean.
        double tilt = 0.05 + r.nextDouble() * 0.12;
        // The normal tips 0.05 to 0.17 radians from vertical toward the lean, give or take half a
        // radian; built from the sine and cosine of one tilt, it has unit length, as the
        // projection in rasterCap needs.
        double tiltDir = leanAngle + (r.nextDouble() - 0.5);
        double nx = Math.sin(tilt) * Math.cos(tiltDir);
        double nz = Math.sin(tilt) * Math.sin(tiltDir);
        double ny = Math.cos(tilt);
        g.caps.add(new Cap(topX, topY + capThick * 0.5, topZ, capRadius, capThick,
                nx, ny, nz, r.nextLong()));

        // Optional smaller shelf caps on side stems lower down; GIANT always
        // gets at least one.
        int shelves = size == Size.GIANT ? 1 + r.nextInt(2)
                : size == Size.MEDIUM && r.nextBoolean() ? 1 : 0;
        // GIANT gets one or two shelves, MEDIUM one on a coin flip and SMALL none; the coin flip
        // is drawn only for MEDIUM.
        for (int k = 0; k < shelves; k++) {
            // Shelf stems leave the stalk centre line at 32 to 50 percent of the height, with the
            // second shelf 12 percent higher, and rise 3 to 6 blocks while reaching 0.85 to 1.15
            // cap radii out.
            double f = 0.32 + r.nextDouble() * 0.18 + k * 0.12;
            double ang = r.nextDouble() * Math.PI * 2.0;
            double sx = base.getX() + 0.5 + (topX - base.getX() - 0.5) * f;
            double sz = base.getZ() + 0.5 + (topZ - base.getZ() - 0.5) * f;
            double sy = base.getY() + height * f;
            double out = capRadius * (0.85 + r.nextDouble() * 0.3);
            double ex = sx + Math.cos(ang) * out;
            double ez = sz + Math.sin(ang) * out;
            double ey = sy + 3.0 + r.nextDouble() * 3.0;
            g.strands.add(new Capsule(sx, sy, sz, thick * 1.0, ex, ey, ez, thick * 0.75));
            // Shelf caps are 0.38 to 0.52 of the main radius and at least 2 thick, and their
            // normals lean about 0.18 outward along the stem's direction.
            double shelfR = capRadius * (0.38 + r.nextDouble() * 0.14);
            g.caps.add(new Cap(ex, ey + 1.0, ez, shelfR, Math.max(2.0, capThick - 1.0),
                    Math.cos(ang) * 0.18, 0.98, Math.sin(ang) * 0.18, r.nextLong()));
        }

        g.computeBounds();
        return g;
    }

    /**
     * Smoothstep on t clamped to 0..1, flat at both ends so radius changes ease in and out; for
     * example smooth(0.25) = 0.0625 × 2.5 = 0.15625.
     */
    private static double smooth(double t) {
        t = Math.max(0, Math.min(1, t));
        return t * t * (3 - 2 * t);
    }

    /**
     * Capsules are padded by their larger radius plus one; caps are padded by 1.25 radii plus two
     * horizontally and half that vertically, since 1.25 radii is the farthest the wavy rim can
     * reach.
     */
    private void computeBounds() {
        minX = minY = minZ = Integer.MAX_VALUE;
        maxX = maxY = maxZ = Integer.MIN_VALUE;
        for (Capsule c : strands) {
            double r = Math.max(c.r0, c.r1) + 1;
            grow(Math.min(c.x0, c.x1) - r, Math.min(c.y0, c.y1) - r, Math.min(c.z0, c.z1) - r);
            grow(Math.max(c.x0, c.x1) + r, Math.max(c.y0, c.y1) + r, Math.max(c.z0, c.z1) + r);
        }
        for (Cap c : caps) {
            double r = c.radius * 1.25 + 2;
            grow(c.cx - r, c.cy - r * 0.5, c.cz - r);
            grow(c.cx + r, c.cy + r * 0.5, c.cz + r);
        }
    }

    /**
     * Minimums are floored and maximums ceiled so the box never cuts off a fractional extent.
     */
    private void grow(double x, double y, double z) {
        minX = Math.min(minX, (int) Math.floor(x));
        minY = Math.min(minY, (int) Math.floor(y));
        minZ = Math.min(minZ, (int) Math.floor(z));
        maxX = Math.max(maxX, (int) Math.ceil(x));
        maxY = Math.max(maxY, (int) Math.ceil(y));
        maxZ = Math.max(maxZ, (int) Math.ceil(z));
    }

    /** Y just below the main cap's underside, or the top of the bounds if there is no cap. */
    public int rootTopY() {
        if (caps.isEmpty()) return maxY;
        Cap c = caps.get(0);
        // The main cap's centre sits capThick / 2 above topY, so this is floor(topY - capThick /
        // 2).
        return (int) Math.floor(c.cy - c.thickness);
    }

    public BoundingBox bounds() {
        return new BoundingBox(minX, minY, minZ, maxX, maxY, maxZ);
    }

    // ===== Rasterizing =====

    public enum Kind { LOG_X, LOG_Y, LOG_Z, WOOD, CAP, GILLS, MOSS }

    /** What the rasterizer may consult/emit. */
    public interface Sink {
        /** 1 = free, 2 = soil, 3 = tree wood, 4 = tree cap, 0 = occupied. */
        int status(int x, int y, int z);

        void put(int x, int y, int z, Kind kind);
    }

    /**
     * A null clip draws the whole tree; otherwise work is limited to the overlap of bounds and
     * clip, and nothing is drawn when they miss. Caps only fill free cells while strands replace
     * cap cells, so wood wins wherever the two overlap.
     */
    public void place(Sink sink, BoundingBox clip) {
        BoundingBox box = bounds();
        if (clip != null) {
            if (!box.intersects(clip)) return;
            box = new BoundingBox(Math.max(box.minX(), clip.minX()),
                    Math.max(box.minY(), clip.minY()), Math.max(box.minZ(), clip.minZ()),
                    Math.min(box.maxX(), clip.maxX()), Math.min(box.maxY(), clip.maxY()),
                    Math.min(box.maxZ(), clip.maxZ()));
        }
        for (Cap c : caps) {
            rasterCap(sink, c, box);
        }
        for (Capsule c : strands) {
            rasterCapsule(sink, c, box);
        }
    }

    private void rasterCapsule(Sink sink, Capsule c, BoundingBox box) {
        double r = Math.max(c.r0, c.r1);
        // Only the capsule's padded axis-aligned extent is scanned, intersected with the box; an
        // empty range means the capsule lies outside it.
        int x0 = Math.max(box.minX(), (int) Math.floor(Math.min(c.x0, c.x1) - r));
        int x1 = Math.min(box.maxX(), (int) Math.ceil(Math.max(c.x0, c.x1) + r));
        int y0 = Math.max(box.minY(), (int) Math.floor(Math.min(c.y0, c.y1) - r));
        int y1 = Math.min(box.maxY(), (int) Math.ceil(Math.max(c.y0, c.y1) + r));
        int z0 = Math.max(box.minZ(), (int) Math.floor(Math.min(c.z0, c.z1) - r));
        int z1 = Math.min(box.maxZ(), (int) Math.ceil(Math.max(c.z0, c.z1) + r));
        if (x0 > x1 || y0 > y1 || z0 > z1) return;
        double dx = c.x1 - c.x0, dy = c.y1 - c.y0, dz = c.z1 - c.z0;
        double len2 = dx * dx + dy * dy + dz * dz;
        // The log axis follows the segment's dominant direction, with ties going to Y and then X;
        // for example a rise of 1 over a run of 3 in x gives LOG_X.
        Kind log = Math.abs(dy) >= Math.abs(dx) && Math.abs(dy) >= Math.abs(dz)
                ? Kind.LOG_Y : Math.abs(dx) >= Math.abs(dz) ? Kind.LOG_X : Kind.LOG_Z;
        for (int x = x0; x <= x1; x++) {
            for (int y = y0; y <= y1; y++) {
                for (int z = z0; z <= z1; z++) {
                    double px = x + 0.5 - c.x0, py = y + 0.5 - c.y0, pz = z + 0.5 - c.z0;
                    // t is the cell centre's projection onto the segment, clamped to its ends, so
                    // the distance is measured to the nearest segment point and the ends come out
                    // round; a near-zero-length segment acts as a sphere at its start.
                    double t = len2 < 1e-6 ? 0 :
                            Math.max(0, Math.min(1, (px * dx + py * dy + pz * dz) / len2));
                    double qx = px - dx * t, qy = py - dy * t, qz = pz - dz * t;
                    double rr = c.r0 + (c.r1 - c.r0) * t;
                    double d2 = qx * qx + qy * qy + qz * qz;
                    if (d2 > rr * rr) continue;
                    // Soil and cap cells are overwritten as well; only status 0 stops a strand,
                    // which lets roots push into soil.
                    int st = sink.status(x, y, z);
                    if (st == 3) {
                        // Existing Weavecap wood is overwritten as plain wood.
                        sink.put(x, y, z, Kind.WOOD);
                        continue;
                    }
                    if (st == 0) continue;
                    // Cells within one block of the surface become axis logs and deeper cells
                    // plain wood, so thick strands get a log shell around a wood core.
                    sink.put(x, y, z, rr <= 1 || d2 > (rr - 1) * (rr - 1) ? log : Kind.WOOD);
                }
            }
        }
    }

    private void rasterCap(Sink sink, Cap c, BoundingBox box) {
        // The rim reaches at most radius × (1 + 0.16 + 0.09) = 1.25 radii, so this scan radius
        // plus one covers it; for example radius 4 scans 6 blocks each way.
        double R = c.radius * 1.25 + 1;
        int x0 = Math.max(box.minX(), (int) Math.floor(c.cx - R));
        int x1 = Math.min(box.maxX(), (int) Math.ceil(c.cx + R));
        int z0 = Math.max(box.minZ(), (int) Math.floor(c.cz - R));
        int z1 = Math.min(box.maxZ(), (int) Math.ceil(c.cz + R));
        int y0 = Math.max(box.minY(), (int) Math.floor(c.cy - R * 0.4 - c.thickness));
        int y1 = Math.min(box.maxY(), (int) Math.ceil(c.cy + R * 0.4 + c.thickness));
        if (x0 > x1 || y0 > y1 || z0 > z1) return;
        for (int x = x0; x <= x1; x++) {
            for (int z = z0; z <= z1; z++) {
                double ox = x + 0.5 - c.cx, oz = z + 0.5 - c.cz;
                double ang = Math.atan2(oz, ox);
                // Wavy rim radius.
                double rim = c.radius * (1.0
                        + 0.16 * Math.sin(ang * 3 + (c.noiseSeed & 7))
                        + 0.09 * Math.sin(ang * 7 + ((c.noiseSeed >> 3) & 7)));
                for (int y = y0; y <= y1; y++) {
                    double oy = y + 0.5 - c.cy;
                    // Component along the cap normal.
                    double h = ox * c.nx + oy * c.ny + oz * c.nz;
                    // Radial distance in the disc plane.
                    double rx = ox - c.nx * h, ry = oy - c.ny * h, rz = oz - c.nz * h;
                    double radial = Math.sqrt(rx * rx + ry * ry + rz * rz);
                    if (radial > rim) continue;
                    double edge = radial / rim;
                    // The slab thins toward the rim and its middle sinks by edge cubed; with
                    // thickness 2, h spans -1 to 1 at the centre and -1.65 to -0.35 at the rim.
                    double half = c.thickness * 0.5 * (1.0 - 0.35 * edge * edge * edge);
                    // Droop: edges hang lower than the center (umbrella sag).
                    double center = -edge * edge * edge * c.thickness * 0.5;
                    if (h > center + half || h < center - half) continue;
                    // Caps fill only free cells, never soil, occupied cells or existing tree
                    // blocks.
                    if (sink.status(x, y, z) != 1) continue;
                    // Gills on the underside layer, cap everywhere else.
                    boolean bottom = h < center - half + 1.0;
                    boolean top = h > center + half - 1.0;
                    if (bottom) {
                        sink.put(x, y, z, Kind.GILLS);
                    } else if (top) {
                        sink.put(x, y, z, Kind.CAP);
                    } else {
                        sink.put(x, y, z, Kind.CAP);
                    }
                }
            }
        }
    }
}
