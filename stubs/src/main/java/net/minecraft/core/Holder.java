// Stand-in for the game's Holder (a reference to a registered value), so that the mod runs here.
package net.minecraft.core;

public interface Holder<T> {
    T value();

    /** A holder whose value is the registry's entry under one key. */
    final class Reference<T> implements Holder<T> {
        private final T value;

        public Reference(T value) { this.value = value; }

        @Override public T value() { return value; }
    }
}
