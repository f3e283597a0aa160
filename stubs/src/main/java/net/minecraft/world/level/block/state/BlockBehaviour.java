// Stand-in for the game's BlockBehaviour, so that the mod runs here: the block's properties and the behaviour hooks
// that blocks override.
package net.minecraft.world.level.block.state;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;

public abstract class BlockBehaviour {
    protected final Properties properties;

    protected BlockBehaviour(Properties properties) {
        this.properties = properties;
    }

    protected boolean isRandomlyTicking(BlockState state) {
        return properties.isRandomlyTicking;
    }

    protected void randomTick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
    }

    protected FluidState getFluidState(BlockState state) {
        return Fluids.EMPTY.defaultFluidState();
    }

    /** Only the flags the mod's blocks and the game's blocks here set. */
    public static class Properties {
        boolean hasCollision = true;
        boolean canOcclude = true;
        boolean isRandomlyTicking;
        boolean replaceable;
        boolean isAir;
        SoundType soundType = SoundType.STONE;

        public static Properties of() { return new Properties(); }

        public Properties noCollission() {
            hasCollision = false;
            canOcclude = false;
            return this;
        }

        public Properties noOcclusion() {
            canOcclude = false;
            return this;
        }

        public Properties randomTicks() {
            isRandomlyTicking = true;
            return this;
        }

        public Properties replaceable() {
            replaceable = true;
            return this;
        }

        public Properties sound(SoundType soundType) {
            this.soundType = soundType;
            return this;
        }

        public Properties air() {
            isAir = true;
            return this;
        }
    }
}
