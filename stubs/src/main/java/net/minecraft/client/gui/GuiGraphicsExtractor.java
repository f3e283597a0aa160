// Stand-in for the game's GuiGraphicsExtractor, so that the mod runs here: nothing is drawn; each fill, outline, text
// and item is recorded (through the current 2D pose) for a run or a test to read.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;

import org.joml.Matrix3x2fStack;
import org.joml.Vector2f;
import org.jspecify.annotations.Nullable;

public class GuiGraphicsExtractor {
    /** One drawn element: its kind, text or item, screen position and colour. */
    public record Drawn(String kind, @Nullable String text, @Nullable ItemStack item, float x, float y, int color) {}

    private final int width;
    private final int height;
    private final Matrix3x2fStack pose = new Matrix3x2fStack(16);
    public final List<Drawn> drawn = new ArrayList<>();

    public GuiGraphicsExtractor(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int guiWidth() { return width; }

    public int guiHeight() { return height; }

    public Matrix3x2fStack pose() { return pose; }

    private void add(String kind, @Nullable String text, @Nullable ItemStack item, int x, int y, int color) {
        Vector2f at = pose.transformPosition(x, y, new Vector2f());
        drawn.add(new Drawn(kind, text, item, at.x, at.y, color));
    }

    public void fill(int x0, int y0, int x1, int y1, int color) { add("fill", null, null, x0, y0, color); }

    public void outline(int x, int y, int w, int h, int color) { add("outline", null, null, x, y, color); }

    public void text(Font font, Component text, int x, int y, int color, boolean shadow) {
        add("text", text.getString(), null, x, y, color);
    }

    public void text(Font font, FormattedCharSequence text, int x, int y, int color, boolean shadow) {
        add("text", text.text(), null, x, y, color);
    }

    public void centeredText(Font font, Component text, int x, int y, int color) {
        add("text", text.getString(), null, x - font.width(text) / 2, y, color);
    }

    public void centeredText(Font font, String text, int x, int y, int color) {
        add("text", text, null, x - font.width(text) / 2, y, color);
    }

    public void item(ItemStack stack, int x, int y) { add("item", null, stack, x, y, -1); }

    /** The texts drawn, in order. */
    public List<String> texts() {
        return drawn.stream().filter(d -> d.text() != null).map(Drawn::text).toList();
    }
}
