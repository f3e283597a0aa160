// Stand-in for the game's MutableComponent, so that the mod runs here: literal or translated text, with what is
// appended to it and its formatting. Translation keys resolve through Language.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.locale.Language;

public class MutableComponent implements Component {
    private final String text;
    private final boolean translatable;
    private final List<Component> siblings = new ArrayList<>();
    private final Set<ChatFormatting> style = EnumSet.noneOf(ChatFormatting.class);

    MutableComponent(String text, boolean translatable) {
        this.text = text;
        this.translatable = translatable;
    }

    public MutableComponent append(String more) { return append(Component.literal(more)); }

    public MutableComponent append(Component more) {
        siblings.add(more);
        return this;
    }

    public MutableComponent withStyle(ChatFormatting format) {
        style.add(format);
        return this;
    }

    public Set<ChatFormatting> getStyle() { return style; }

    /** The translation key, for translated text. */
    public String getKey() { return text; }

    @Override
    public String getString() {
        StringBuilder b = new StringBuilder(translatable ? Language.getInstance().getOrDefault(text) : text);
        for (Component c : siblings) b.append(c.getString());
        return b.toString();
    }

    @Override public String toString() { return getString(); }
}
