// Stand-in for the game's BlockTags, so that the mod runs here. Members: data/<ns>/tags/block on the class path.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.Block;

public final class BlockTags {
    private BlockTags() {}

    public static final TagKey<Block> LEAVES = TagKey.create(Registries.BLOCK, Identifier.withDefaultNamespace("leaves"));
}
