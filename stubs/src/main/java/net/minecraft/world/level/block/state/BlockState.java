// Stand-in for the game's BlockState, so that the mod runs here: a block with one value for each of its properties.
package net.minecraft.world.level.block.state;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.shapes.VoxelShape;

public final class BlockState {
    private final Block owner;
    private final Map<Property<?>, Comparable<?>> values;

    public BlockState(Block owner, Map<Property<?>, Comparable<?>> values) {
        this.owner = owner;
        this.values = values;
    }

    public Block getBlock() { return owner; }

    public boolean is(Block block) { return owner == block; }

    public boolean is(TagKey<Block> tag) { return BuiltInRegistries.BLOCK.is(tag, owner); }

    public boolean hasProperty(Property<?> property) { return values.containsKey(property); }

    @SuppressWarnings("unchecked")
    public <T extends Comparable<T>> T getValue(Property<T> property) {
        Comparable<?> v = values.get(property);
        if (v == null) throw new IllegalArgumentException("Cannot get property " + property + " of " + this);
        return (T) v;
    }

    public <T extends Comparable<T>, V extends T> BlockState setValue(Property<T> property, V value) {
        if (!values.containsKey(property)) {
            throw new IllegalArgumentException("Cannot set property " + property + " as it does not exist in " + this);
        }
        if (!property.getPossibleValues().contains(value)) {
            throw new IllegalArgumentException("Cannot set property " + property + " to " + value + " on " + this);
        }
        Map<Property<?>, Comparable<?>> changed = new HashMap<>(values);
        changed.put(property, value);
        return owner.getStateDefinition().state(changed);
    }

    public boolean isAir() { return owner.properties.isAir; }

    /** A full, opaque cube. */
    public boolean isSolidRender() { return owner.properties.hasCollision && owner.properties.canOcclude; }

    public boolean isSolid() { return owner.properties.hasCollision; }

    public boolean canBeReplaced() { return owner.properties.replaceable; }

    /** A full cube for blocks that collide; nothing for air, fluids and plants walked through. */
    public VoxelShape getCollisionShape(BlockGetter level, BlockPos pos) {
        // Every colliding block gets the full cube here, unlike the game, where the shape comes
        // from the block, so slabs, stairs and fences have partial shapes.
        return owner.properties.hasCollision ? VoxelShape.BLOCK : VoxelShape.EMPTY;
    }

    /** Whether the face is a full solid side (every colliding block is a full cube here). */
    public boolean isFaceSturdy(BlockGetter level, BlockPos pos, Direction face) {
        return !getCollisionShape(level, pos).isEmpty();
    }

    /**
     * Unlike NeoForge, which asks the block and so lets a block vary its sound by position, this
     * stub reads only the properties and ignores all three arguments.
     */
    public SoundType getSoundType(LevelReader level, BlockPos pos, Entity entity) { return owner.properties.soundType; }

    public FluidState getFluidState() { return owner.getFluidState(this); }

    public boolean isRandomlyTicking() { return owner.isRandomlyTicking(this); }

    public void randomTick(ServerLevel level, BlockPos pos, RandomSource random) {
        owner.randomTick(this, level, pos, random);
    }

    @Override public String toString() {
        return "Block{" + BuiltInRegistries.BLOCK.getKey(owner) + "}" + (values.isEmpty() ? "" : values);
    }
}
