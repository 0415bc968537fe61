package app.rx.internal;

import io.reactivex.Observer;

/**
 * Holds at most one value for a downstream observer: it is emitted directly, or, in fused mode,
 * kept until it is polled.
 *
 * @param <T> the value type
 */
public class ValueQueueSubscription<T> extends AbstractFusionQueue<T> {

    protected final Observer<? super T> downstream;

    protected T value;

    public ValueQueueSubscription(Observer<? super T> downstream) {
        this.downstream = downstream;
    }

    @Override
    public void dispose() {
        set(4);
        value = null;
    }

    @Override
    public final void clear() {
        lazySet(32);
        value = null;
    }

    @Override
    public final T poll() {
        // Only state 16 holds a value. A poll hands it out once and moves to 32, so a second poll
        // returns null.
        if (get() == 16) {
            T v = value;
            value = null;
            lazySet(32);
            return v;
        }
        return null;
    }

    public final void emit(T v) {
        int state = get();
        // nothing to do once emitted, cancelled, or a fused value is held or consumed
        if ((state & (2 | 4 | 32 | 16)) != 0) {
            return;
        }
        Observer<? super T> actual = downstream;
        // State 8 is set only by requestFusion() accepting ASYNC. The value is stored and the downstream gets
        // onNext(null) so it can poll.
        if (state == 8) {
            value = v;
            lazySet(16);
            actual.onNext(null);
        } else {
            lazySet(2);
            actual.onNext(v);
        }
        // The state is read again after onNext: if the downstream set 4 during that call, onComplete() is not
        // called.
        if (get() != 4) {
            actual.onComplete();
        }
    }

    @Override
    public final int requestFusion(int mode) {
        // Only a mode with the ASYNC bit is accepted. Any other mode returns NONE and leaves the state
        // unchanged.
        if ((mode & ASYNC) != 0) {
            lazySet(8);
            return ASYNC;
        }
        return NONE;
    }

    @Override
    public final boolean isEmpty() {
        return get() != 16;
    }

    public final boolean isDisposed() {
        return get() == 4;
    }
}
