/*
 * The wireframe shell of a scanned plant: the blocks of the same scan family joined to the
 * scanned block, and the outward faces among them as world-space quads. Each quad is a float[15]:
 * four corners (x, y, z at indices 0 to 11) and the face normal (12 to 14). The flood fill keeps
 * within Manhattan distance 63 of the origin, the range in which the scanner keeps a shell.
 */
package com.lansaza.alterna.client.scanner;

import com.lansaza.alterna.scanner.ScanEntries;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;

final class PlantShell {
    private static final int MAX_DISTANCE = 63;

    final ScanEntries.Entry entry;
    final BlockPos origin;
    final List<float[]> quads;

    private PlantShell(ScanEntries.Entry entry, BlockPos origin, List<float[]> quads) {
        this.entry = entry;
        this.origin = origin;
        this.quads = quads;
    }

    static PlantShell build(ClientLevel level, BlockPos pos, ScanEntries.Entry entry) {
        BlockPos origin = pos.immutable();
        Set<BlockPos> blocks = new HashSet<>();
        Deque<BlockPos> open = new ArrayDeque<>();
        blocks.add(origin);
        open.add(origin);
        while (!open.isEmpty()) {
            BlockPos p = open.poll();
            for (Direction d : Direction.values()) {
                BlockPos n = p.relative(d);
                if (n.distManhattan(origin) <= MAX_DISTANCE && !blocks.contains(n)
                        && ScanEntries.forBlock(BuiltInRegistries.BLOCK.getKey(level.getBlockState(n).getBlock())) == entry) {
                    blocks.add(n);
                    open.add(n);
                }
            }
        }
        List<float[]> quads = new ArrayList<>();
        for (BlockPos p : blocks) {
            for (Direction d : Direction.values()) {
                if (!blocks.contains(p.relative(d))) quads.add(face(p, d));
            }
        }
        return new PlantShell(entry, origin, quads);
    }

    /** The face of the block on side d, wound around its outward normal. */
    private static float[] face(BlockPos p, Direction d) {
        float x = p.getX(), y = p.getY(), z = p.getZ();
        float[][] c = switch (d) {
            case DOWN -> new float[][]{{0, 0, 0}, {1, 0, 0}, {1, 0, 1}, {0, 0, 1}};
            case UP -> new float[][]{{0, 1, 0}, {0, 1, 1}, {1, 1, 1}, {1, 1, 0}};
            case NORTH -> new float[][]{{0, 0, 0}, {0, 1, 0}, {1, 1, 0}, {1, 0, 0}};
            case SOUTH -> new float[][]{{0, 0, 1}, {1, 0, 1}, {1, 1, 1}, {0, 1, 1}};
            case WEST -> new float[][]{{0, 0, 0}, {0, 0, 1}, {0, 1, 1}, {0, 1, 0}};
            case EAST -> new float[][]{{1, 0, 0}, {1, 1, 0}, {1, 1, 1}, {1, 0, 1}};
        };
        float[] q = new float[15];
        for (int i = 0; i < 4; i++) {
            q[i * 3] = x + c[i][0];
            q[i * 3 + 1] = y + c[i][1];
            q[i * 3 + 2] = z + c[i][2];
        }
        q[12] = d.getStepX();
        q[13] = d.getStepY();
        q[14] = d.getStepZ();
        return q;
    }
}
