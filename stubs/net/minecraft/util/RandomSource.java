// Stand-in for Minecraft's RandomSource: a seeded random number generator.
package net.minecraft.util;

import java.util.Random;

/**
 * A final class over java.util.Random, whereas Minecraft's RandomSource is an interface.
 */
public final class RandomSource {
    private final Random random;

    private RandomSource(Random random) {
        this.random = random;
    }

    public static RandomSource create() { return new RandomSource(new Random()); }

    public int nextInt(int bound) { return random.nextInt(bound); }

    public int nextIntBetweenInclusive(int min, int max) { return min + random.nextInt(max - min + 1); }

    public long nextLong() { return random.nextLong(); }

    public float nextFloat() { return random.nextFloat(); }

    public double nextDouble() { return random.nextDouble(); }

    public boolean nextBoolean() { return random.nextBoolean(); }

    public void setSeed(long seed) { random.setSeed(seed); }

}
