/*
 * Factory methods returning the RxJava Disposable type, which the single-type import uses instead
 * of this package's own interface.
 */
package disposable;

import app.checks.Preconditions;

import io.reactivex.disposables.Disposable;
import io.reactivex.internal.disposables.EmptyDisposable;

public final class Disposables {

  public static Disposable create(final Runnable run) {
    Preconditions.checkNotNull(run, "run is null");
    return new RunnableDisposable(run);
  }

  public static Disposable empty() {
    return EmptyDisposable.INSTANCE;
  }
}
