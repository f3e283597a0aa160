// Stand-in for the game's Font, so that the mod runs here: every character is six pixels wide and a line nine high.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.FormattedText;
import net.minecraft.util.FormattedCharSequence;

public class Font {
    public static final int CHAR_WIDTH = 6;
    public final int lineHeight = 9;

    public int width(String text) { return text.length() * CHAR_WIDTH; }

    public int width(FormattedText text) { return width(text.getString()); }

    public int width(FormattedCharSequence text) { return width(text.text()); }

    /** Breaks the text into lines no wider than width, at spaces where it can. */
    public List<FormattedCharSequence> split(FormattedText text, int width) {
        List<FormattedCharSequence> lines = new ArrayList<>();
        int perLine = Math.max(1, width / CHAR_WIDTH);
        for (String paragraph : text.getString().split("\n", -1)) {
            String rest = paragraph;
            while (rest.length() > perLine) {
                int cut = rest.lastIndexOf(' ', perLine);
                if (cut <= 0) cut = perLine;
                String line = rest.substring(0, cut);
                lines.add(() -> line);
                rest = rest.substring(cut).stripLeading();
            }
            String last = rest;
            if (!last.isEmpty() || lines.isEmpty()) lines.add(() -> last);
        }
        return lines;
    }
}
