// Stand-in for the game's RandomSource, so that the mod runs here: the same seed gives the same sequence.
package net.minecraft.util;

import java.util.Random;

public interface RandomSource {
    static RandomSource create(long seed) {
        return new Seeded(seed);
    }

    static RandomSource create() {
        return new Seeded(new Random().nextLong());
    }

    int nextInt(int bound);

    long nextLong();

    boolean nextBoolean();

    float nextFloat();

    double nextDouble();


    /** A java.util.Random behind the game's interface. */
    final class Seeded implements RandomSource {
        private final Random random;

        private Seeded(long seed) { this.random = new Random(seed); }

        @Override public int nextInt(int bound) { return random.nextInt(bound); }

        @Override public long nextLong() { return random.nextLong(); }

        @Override public boolean nextBoolean() { return random.nextBoolean(); }

        @Override public float nextFloat() { return random.nextFloat(); }

        @Override public double nextDouble() { return random.nextDouble(); }

    }
}
