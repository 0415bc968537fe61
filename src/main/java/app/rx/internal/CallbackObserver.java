package app.rx.internal;

import bc.d_2;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Sends each signal to one of four callbacks. Once the held reference is hc.b_2.DISPOSED, a() and
 * h() do nothing and g() passes the error to pc.a_2.l.
 */
public final class CallbackObserver<T> extends AtomicReference<ec.b_2>
        implements d_2<T>, ec.b_2 {

    final gc.d_2<? super T> onNext;

    final gc.d_2<? super Throwable> onError;

    final gc.a_2 onComplete;

    final gc.d_2<? super ec.b_2> onSubscribe;

    /**
     * Constructs an observer that forwards each signal to the matching callback.
     */
    public CallbackObserver(final gc.d_2<? super T> onNext, final gc.d_2<? super Throwable> onError,
                            final gc.a_2 onComplete,
                            final gc.d_2<? super ec.b_2> onSubscribe) {
        this.onNext = onNext;
        this.onError = onError;
        this.onComplete = onComplete;
        this.onSubscribe = onSubscribe;
    }

    @Override
    public void a() {
        if (!b()) {
            // The observer is marked finished before onComplete runs, so a terminal signal sent
            // from inside the callback is not delivered again.
            lazySet(hc.b_2.DISPOSED);
            try {
                onComplete.run();
            } catch (Throwable ex) {
                fc.b_2.b(ex);
                pc.a_2.l(ex);
            }
        }
    }

    @Override
    public void d(ec.b_2 s) {
        if (hc.b_2.f(this, s)) {
            try {
                onSubscribe.a(this);
            } catch (Throwable ex) {
                fc.b_2.b(ex);
                s.c();
                g(ex);
            }
        }
    }

    @Override
    public void g(Throwable t) {
        if (!b()) {
            lazySet(hc.b_2.DISPOSED);
            try {
                onError.a(t);
            } catch (Throwable ex) {
                fc.b_2.b(ex);
                // The original error and the callback's own failure are wrapped together so
                // neither is lost.
                pc.a_2.l(new fc.a_2(t, ex));
            }

        } else {
            pc.a_2.l(t);
        }
    }

    @Override
    public void h(T t) {
        if (!b()) {
            try {
                onNext.a(t);
            } catch (Throwable e) {
                // A throwing onNext cancels the current upstream and ends the observer. g() marks
                // it finished, so later h() calls are ignored.
                fc.b_2.b(e);
                get().c();
                g(e);
            }
        }
    }

    public boolean b() {
        return get() == hc.b_2.DISPOSED;
    }

    @Override
    public void c() {
        hc.b_2.b(this);
    }

}
