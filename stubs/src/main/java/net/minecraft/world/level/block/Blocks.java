// Stand-in for the game's Blocks: the game's own blocks that the mod names, registered under minecraft: ids, so that
// the mod runs here.
package net.minecraft.world.level.block;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.state.BlockBehaviour.Properties;
import net.minecraft.world.level.material.Fluids;

public final class Blocks {
    private Blocks() {}

    public static final Block AIR = register("air", new Block(Properties.of().air().noCollission().replaceable()));
    public static final Block DIRT = register("dirt", new Block(Properties.of()));
    public static final Block COARSE_DIRT = register("coarse_dirt", new Block(Properties.of()));
    public static final Block GRASS_BLOCK = register("grass_block", new Block(Properties.of().sound(SoundType.GRASS)));
    public static final Block SHORT_GRASS = register("short_grass",
            new BushBlock(Properties.of().noCollission().replaceable().sound(SoundType.GRASS)));
    public static final Block TALL_GRASS = register("tall_grass",
            new DoublePlantBlock(Properties.of().noCollission().replaceable().sound(SoundType.GRASS)));
    public static final Block FERN = register("fern",
            new BushBlock(Properties.of().noCollission().replaceable().sound(SoundType.GRASS)));
    public static final Block WATER = register("water",
            new LiquidBlock(Fluids.WATER, Properties.of().noCollission().replaceable()));

    private static Block register(String name, Block block) {
        return BuiltInRegistries.BLOCK.register(Identifier.withDefaultNamespace(name), block);
    }

    public static void bootstrap() {}
}
