/*
 * Collects disposables in a set guarded by this object's lock, with a volatile flag read before
 * the lock and again inside it. dispose marks the container finished and disposes every held item.
 * clear disposes them but leaves the container usable. delete only detaches an item, and remove
 * detaches then disposes it. Held items are disposed through disposeAll, which keeps going past
 * failures and throws afterwards.
 */
package disposable;

import app.checks.Preconditions;

import io.reactivex.disposables.Disposable;
import io.reactivex.exceptions.Exceptions;
import io.reactivex.exceptions.CompositeException;

import io.reactivex.internal.disposables.DisposableContainer;

import io.reactivex.internal.util.ExceptionHelper;
import io.reactivex.internal.util.OpenHashSet;

import java.util.ArrayList;
import java.util.List;

public final class CompositeDisposable implements Disposable, DisposableContainer {

    /**
     * Null until the first add, and null again after clear or dispose.
     */
    OpenHashSet<Disposable> disposables;

    volatile boolean disposed;

    @Override
    public boolean remove(Disposable disposable) {
        // delete removes the item without disposing it. This method then disposes it.
        if(this.delete(disposable)) {
            disposable.dispose();
            return true;
        }
        return false;
    }

    @Override
    public boolean add(Disposable disposable) {
        Preconditions.checkNotNull(disposable, "d is null");
        // The unlocked read skips the lock once disposed; the second read inside the lock covers a
        // dispose that ran in between.
        if (!disposed) {
            synchronized (this) {
                if (!disposed) {

                    OpenHashSet<Disposable> set = disposables;
                    if (set == null) {
                        set = new OpenHashSet<Disposable>();
                        disposables = set;
                    }

                    set.add(disposable);
                    return true;
                }
            }
        }

        // An item offered after disposal is disposed at once and not kept, so it cannot outlive
        // the container.
        disposable.dispose();
        return false;
    }

    @Override
    public void dispose() {
        if (disposed) {
            return;
        }

        OpenHashSet<Disposable> set;
        synchronized (this) {
            if (disposed) {
                return;
            }
            disposed = true;
            set = disposables;
            disposables = null;
        }

        // Items are disposed after the lock is released, so their dispose code runs without this
        // object's monitor held.
        disposeAll(set);
    }

    /**
     * Takes the disposable out of this container without disposing it.
     */
    @Override
    public boolean delete(Disposable disposable) {
        Preconditions.checkNotNull(disposable, "Disposable item is null");

        if (disposed) {
            return false;
        }

        synchronized (this) {
            if (disposed) {
                return false;
            }

            OpenHashSet<Disposable> set = disposables;
            if (set != null && set.remove(disposable)) {
                return true;
            }
        }

        return false;
    }

    public void clear() {
        if (disposed) {
            return;
        }

        OpenHashSet<Disposable> set;
        synchronized (this) {
            if (disposed) {
                return;
            }

            set = disposables;
            // Unlike dispose, the flag stays false, so later add calls are accepted into a fresh
            // set.
            disposables = null;
        }

        disposeAll(set);
    }

    /**
     * Every item is disposed before any error is thrown. Fatal errors are rethrown immediately.
     * One error is rethrown wrapped, and several become CompositeException.
     */
    void disposeAll(OpenHashSet<Disposable> set) {
        if (set == null) {
            return;
        }
        List<Throwable> errors = null;
        for (Object o : set.keys()) {
            // The set's key array may hold empty slots; instanceof is false for null, so those are
            // skipped.
            if (o instanceof Disposable) {
                try {
                    ((Disposable) o).dispose();
                } catch (Throwable ex) {
                    Exceptions.throwIfFatal(ex);
                    if (errors == null) {
                        errors = new ArrayList<Throwable>();
                    }
                    errors.add(ex);
                }
            }
        }
        if (errors != null) {
            if (errors.size() == 1) {
                throw ExceptionHelper.wrapOrThrow(errors.get(0));
            }
            throw new CompositeException(errors);
        }
    }

    public boolean isDisposed() {
        return disposed;
    }

}
