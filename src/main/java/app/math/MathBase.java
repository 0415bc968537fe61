/*
 * Package-private static wrappers over Math.min and Math.max for ints and longs, plus the factory
 * for IntPair, whose constructor only this package can reach.
 */
package app.math;

class MathBase {

    static int minInt(int a, int b) {
        return Math.min(a, b);
    }

    static long minLong(long a, long b) {
        return Math.min(a, b);
    }

    static int maxInt(int a, int b) {
        return Math.max(a, b);
    }

    static long maxLong(long a, long b) {
        return Math.max(a, b);
    }

    static IntPair pair(int a, int b) {
        return new IntPair(a, b);
    }
}
