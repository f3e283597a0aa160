// Stand-in for Mojang's MapCodec, so that the mod runs here. Blocks hand one out that rebuilds them from their
// properties; nothing in this stand-in encodes or decodes with it.
package com.mojang.serialization;

import java.util.function.Function;

public final class MapCodec<A> {
    private final Function<?, A> factory;

    public MapCodec(Function<?, A> factory) {
        this.factory = factory;
    }

    public Function<?, A> factory() { return factory; }
}
