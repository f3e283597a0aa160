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
    /**
     * Dirt, sand, mud and the other plain blocks here keep the stub's default stone sound, where
     * the game gives many their own sound (gravel for dirt, sand for sand).
     */
    public static final Block DIRT = register("dirt", new Block(Properties.of()));
    public static final Block COARSE_DIRT = register("coarse_dirt", new Block(Properties.of()));
    /**
     * A plain block with no random ticks, so it never spreads or turns to dirt as the game's grass
     * block does.
     */
    public static final Block GRASS_BLOCK = register("grass_block", new Block(Properties.of().sound(SoundType.GRASS)));
    public static final Block SHORT_GRASS = register("short_grass",
            new BushBlock(Properties.of().noCollission().replaceable().sound(SoundType.GRASS)));
    public static final Block TALL_GRASS = register("tall_grass",
            new DoublePlantBlock(Properties.of().noCollission().replaceable().sound(SoundType.GRASS)));
    public static final Block FERN = register("fern",
            new BushBlock(Properties.of().noCollission().replaceable().sound(SoundType.GRASS)));
    public static final Block MUD = register("mud", new Block(Properties.of()));
    public static final Block CLAY = register("clay", new Block(Properties.of()));
    public static final Block SAND = register("sand", new Block(Properties.of()));
    public static final Block PODZOL = register("podzol", new Block(Properties.of()));
    public static final Block MOSS_BLOCK = register("moss_block", new Block(Properties.of()));
    public static final Block TUFF = register("tuff", new Block(Properties.of()));
    public static final Block ANDESITE = register("andesite", new Block(Properties.of()));
    public static final Block COBBLESTONE = register("cobblestone", new Block(Properties.of()));
    public static final Block MOSSY_COBBLESTONE = register("mossy_cobblestone", new Block(Properties.of()));
    public static final Block DEEPSLATE = register("deepslate", new Block(Properties.of()));
    public static final Block LILY_PAD = register("lily_pad", new Block(Properties.of().noCollission()));
    public static final Block SEAGRASS = register("seagrass", new Block(Properties.of().noCollission().replaceable()));
    public static final Block HANGING_ROOTS = register("hanging_roots",
            new Block(Properties.of().noCollission().replaceable()));
    public static final Block SWEET_BERRY_BUSH = register("sweet_berry_bush",
            new SweetBerryBushBlock(Properties.of().noCollission()));
    public static final Block VINE = register("vine", new VineBlock(Properties.of().noCollission().replaceable()));
    public static final Block WATER = register("water",
            new LiquidBlock(Fluids.WATER, Properties.of().noCollission().replaceable()));

    private static Block register(String name, Block block) {
        return BuiltInRegistries.BLOCK.register(Identifier.withDefaultNamespace(name), block);
    }

    public static void bootstrap() {}
}
