package app.rx.internal;

import io.reactivex.internal.fuseable.QueueDisposable;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Base for single-value queues whose state is kept in the inherited atomic integer.
 *
 * @param <T> the value type
 */
public abstract class AbstractFusionQueue<T> extends AtomicInteger implements QueueDisposable<T> {

    /**
     * Final so no subclass can accept offered values; every call throws
     * UnsupportedOperationException.
     */
    @Override
    public final boolean offer(T v) {
        // values are never offered from outside
        throw new UnsupportedOperationException("Should not be called");
    }

    @Override
    public final boolean offer(T v1, T v2) {
        throw new UnsupportedOperationException("Should not be called");
    }
}
