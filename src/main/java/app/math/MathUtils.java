/*
 * Static min, max and pair helpers for ints and longs; each method forwards its arguments
 * unchanged to the same-named MathBase method and returns that result.
 */
package app.math;

public final class MathUtils extends MathBase {

    public static int minInt(int a, int b) {
        return MathBase.minInt(a, b);
    }

    public static long minLong(long a, long b) {
        return MathBase.minLong(a, b);
    }

    public static int maxInt(int a, int b) {
        return MathBase.maxInt(a, b);
    }

    public static long maxLong(long a, long b) {
        return MathBase.maxLong(a, b);
    }

    public static IntPair pair(int a, int b) {
        return MathBase.pair(a, b);
    }
}
