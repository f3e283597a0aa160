// Stand-in for the game's Attribute, so that the mod runs here.
package net.minecraft.world.entity.ai.attributes;

public class Attribute {
    private final String descriptionId;
    private final double defaultValue;
    private final double min;
    private final double max;

    public Attribute(String descriptionId, double defaultValue, double min, double max) {
        this.descriptionId = descriptionId;
        this.defaultValue = defaultValue;
        this.min = min;
        this.max = max;
    }

    public double getDefaultValue() { return defaultValue; }

    /**
     * NaN stays NaN here; the game's ranged attribute turns it into min.
     */
    public double sanitizeValue(double v) { return Math.max(min, Math.min(max, v)); }

    @Override public String toString() { return descriptionId; }
}
