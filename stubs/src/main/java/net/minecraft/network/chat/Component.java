// Stand-in for the game's Component (a piece of chat or UI text), so that the mod runs here.
package net.minecraft.network.chat;

public interface Component extends FormattedText {
    static MutableComponent translatable(String key) { return new MutableComponent(key, true); }

    static MutableComponent literal(String text) { return new MutableComponent(text, false); }
}
