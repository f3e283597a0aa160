// Stand-in for the game's FormattedCharSequence (one line of laid-out text), so that the mod runs here.
package net.minecraft.util;

@FunctionalInterface
public interface FormattedCharSequence {
    String text();
}
