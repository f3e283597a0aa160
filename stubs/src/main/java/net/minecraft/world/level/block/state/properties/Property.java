// Stand-in for the game's block state Property, so that the mod runs here: a name and the values it may take.
package net.minecraft.world.level.block.state.properties;

import java.util.List;

public abstract class Property<T extends Comparable<T>> {
    private final String name;
    private final List<T> values;

    protected Property(String name, List<T> values) {
        this.name = name;
        this.values = List.copyOf(values);
    }

    public String getName() { return name; }

    public List<T> getPossibleValues() { return values; }

    @Override public String toString() { return name; }
}
