// Stand-in for the game's SubmitNodeCollector, so that the mod runs here.
package net.minecraft.client.renderer;

public interface SubmitNodeCollector extends OrderedSubmitNodeCollector {
    /** Submissions made through the result are drawn after those of lower orders. */
    OrderedSubmitNodeCollector order(int order);
}
