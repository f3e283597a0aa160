// Stand-in for the game's BooleanProperty, so that the mod runs here.
package net.minecraft.world.level.block.state.properties;

import java.util.List;

public final class BooleanProperty extends Property<Boolean> {
    private BooleanProperty(String name) { super(name, List.of(false, true)); }

    public static BooleanProperty create(String name) { return new BooleanProperty(name); }
}
