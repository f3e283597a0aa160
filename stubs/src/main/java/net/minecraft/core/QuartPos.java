// Stand-in for the game's QuartPos (biomes are kept per 4 x 4 x 4 quart of blocks), so that the mod runs here.
package net.minecraft.core;

public final class QuartPos {
    private QuartPos() {}

    public static int fromBlock(int block) { return block >> 2; }

    public static int toBlock(int quart) { return quart << 2; }
}
