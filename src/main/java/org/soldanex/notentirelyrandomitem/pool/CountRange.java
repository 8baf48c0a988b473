package org.soldanex.notentirelyrandomitem.pool;

import net.minecraft.util.RandomSource;

/**
 * Inclusive amount range of a pool entry. Entries report min > max in validate, so rolling such a
 * range must not throw.
 */
public record CountRange(int min, int max) {

    public static CountRange fixed(int n) {
        // min equals max, so roll returns n without using the random source.
        return new CountRange(n, n);
    }

    public int roll(RandomSource random) {
        // An empty or inverted range yields max, so an entry whose max is at or below zero gives
        // nothing, as validate reports.
        if (max <= min) return max;
        // Both ends are included: 1..3 gives 1, 2 or 3.
        return random.nextIntBetweenInclusive(min, max);
    }
}
