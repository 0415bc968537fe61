/*
 * Immutable holder of two ints; only classes in this package can construct it.
 */
package app.math;

public final class IntPair {

    public final int first;
    public final int second;

    IntPair(int first, int second) {
        this.first = first;
        this.second = second;
    }
}
