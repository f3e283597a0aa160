// Stand-in for the game's ServerLevel, so that the mod runs here: the server side of a level, which is also what
// world generation writes to. tick() advances the time and gives random ticks.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.state.BlockState;

public class ServerLevel extends Level implements WorldGenLevel {
    /** Random ticks per 16x16x16 section per tick, as the game's default rule. */
    public static final int RANDOM_TICK_SPEED = 3;
    private final long seed;

    public ServerLevel(long seed) {
        super(false, seed);
        this.seed = seed;
    }

    public long getSeed() { return seed; }

    @Override public ServerLevel getLevel() { return this; }

    public void tick() {
        gameTime++;
        // Each block of a section has RANDOM_TICK_SPEED chances in 4096 of a random tick.
        List<BlockPos> positions = new ArrayList<>(blocks.keySet());
        for (BlockPos pos : positions) {
            BlockState state = getBlockState(pos);
            if (state.isRandomlyTicking() && random.nextInt(4096) < RANDOM_TICK_SPEED) {
                state.randomTick(this, pos, random);
            }
        }
    }
}
