// Stand-in for the game's BushBlock (small plants), so that the mod runs here.
package net.minecraft.world.level.block;

public class BushBlock extends Block {
    public BushBlock(Properties properties) { super(properties); }
}
