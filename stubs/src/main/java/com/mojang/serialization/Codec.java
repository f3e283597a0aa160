// Stand-in for Mojang's Codec, so that the mod runs here. Saved data stays in memory here, so a codec only names
// the type of the value it stands for.
package com.mojang.serialization;

public interface Codec<A> {
    Class<A> type();

    static <A> Codec<A> of(Class<A> type) {
        return () -> type;
    }
}
