// Stand-in for the game's ClipContext (a ray cast through blocks), so that the mod runs here.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

public class ClipContext {
    private final Vec3 from;
    private final Vec3 to;
    private final Block block;
    private final Fluid fluid;

    public ClipContext(Vec3 from, Vec3 to, Block block, Fluid fluid, @Nullable Entity entity) {
        this.from = from;
        this.to = to;
        this.block = block;
        this.fluid = fluid;
    }

    public Vec3 getFrom() { return from; }

    public Vec3 getTo() { return to; }

    /** Whether the ray stops in this block. */
    public boolean stopsAt(BlockGetter level, BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        boolean solid = block == Block.COLLIDER ? !state.getCollisionShape(level, pos).isEmpty()
                : !state.isAir() && state.getFluidState().isEmpty();
        return solid || fluid == Fluid.ANY && !state.getFluidState().isEmpty();
    }

    /** COLLIDER stops at blocks that collide; OUTLINE also at plants and other blocks walked through. */
    public enum Block { COLLIDER, OUTLINE }

    public enum Fluid { NONE, ANY }
}
