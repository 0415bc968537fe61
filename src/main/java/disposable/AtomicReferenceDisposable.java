/*
 * Holds a non-null value until disposal, and null marks the disposed state. dispose swaps the
 * value out atomically, so onDispose runs once with the old value even when threads race.
 */
package disposable;

import app.checks.Preconditions;

import io.reactivex.disposables.Disposable;

import java.util.concurrent.atomic.AtomicReference;

abstract class AtomicReferenceDisposable<T> extends AtomicReference<T> implements Disposable {

  @Override
  public final void dispose() {
    if (this.get() != null) {
      T value = getAndSet(null);
      if (value != null) {
        onDispose(value);
      }
    }
  }

  AtomicReferenceDisposable(T value) {
    super(Preconditions.checkNotNull(value, "value is null"));
  }

  protected abstract void onDispose(T value);

  public final boolean isDisposed() {
    return this.get() == null;
  }

}
