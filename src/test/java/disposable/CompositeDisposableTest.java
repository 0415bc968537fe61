/*
 * Tests the package's CompositeDisposable with actions made by Disposables.create and counted in
 * an AtomicInteger. The tests require dispose to run each member only once, even when it is called
 * twice. Anything added after dispose must be refused and disposed at once. Clear and dispose must
 * finish every member before rethrowing, giving a single failure as itself and several inside a
 * CompositeException.
 */
package disposable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.exceptions.CompositeException;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

public class CompositeDisposableTest {

  @Test
  public void disposesWhatItHoldsAndWhatIsAddedLater() {
    CompositeDisposable composite = new CompositeDisposable();
    AtomicInteger runs = new AtomicInteger();
    Disposable subscription = Observable.never().subscribe();
    composite.add(Disposables.create(runs::incrementAndGet));
    composite.add(subscription);

    composite.dispose();
    composite.dispose();

    assertEquals(1, runs.get());
    assertTrue(subscription.isDisposed());
    // The add is refused with false, and the new action runs at once, taking the count from 1 to
    // 2.
    assertFalse(composite.add(Disposables.create(runs::incrementAndGet)));
    assertEquals(2, runs.get());
  }

  @Test
  public void failuresAreThrownAfterAllAreDisposed() {
    CompositeDisposable composite = new CompositeDisposable();
    RuntimeException first = new IllegalStateException("first");
    AtomicInteger runs = new AtomicInteger();
    composite.add(Disposables.create(() -> { throw first; }));
    composite.add(Disposables.create(runs::incrementAndGet));
    try {
      // The throwing action was added first, yet the second action still runs (the count reaches
      // 1) before the exception escapes.
      composite.clear();
      fail();
    } catch (IllegalStateException ex) {
      assertSame(first, ex);
    }
    assertEquals(1, runs.get());

    composite.add(Disposables.create(() -> { throw first; }));
    composite.add(Disposables.create(() -> { throw new IllegalArgumentException(); }));
    try {
      composite.dispose();
      fail();
    } catch (CompositeException ex) {
      assertEquals(2, ex.size());
    }
  }
}
