package app.checks;

import io.reactivex.functions.Function;

import java.util.Objects;

public final class Preconditions {

    static final Function<Object, Object> NO_OP = new NoOpFunction();

    /**
     * Compares without subtracting. Subtraction would overflow: MIN_VALUE - 1 is positive, while
     * this returns -1.
     */
    public static int compareInts(int int1, int int2) {
        return int1 < int2 ? -1 : int1 > int2 ? 1 : 0;
    }

    public static int compareLongs(long long1, long long2) {
        return long1 < long2 ? -1 : long1 > long2 ? 1 : 0;
    }

    /**
     * Ensures that an object reference is not null.
     *
     * @param reference    an object reference
     * @param errorMessage the exception message to use if the check fails
     * @return the non-null reference that was validated
     * @throws NullPointerException if {@code reference} is null
     */
    public static <T> T checkNotNull(T reference, String errorMessage) {
        // Returns the reference so the check can wrap an assignment.
        return Objects.requireNonNull(reference, errorMessage);
    }

    /**
     * Zero is rejected too. Example message: "count > 0 required but it was 0".
     */
    public static int checkPositive(int bound, String name) {
        if (bound <= 0) {
            throw new IllegalArgumentException(name + " > 0 required but it was " + bound);
        }
        return bound;
    }

    static final class NoOpFunction implements Function<Object, Object> {
        @Override
        public Object apply(Object value) {
            return value;
        }
    }
}
