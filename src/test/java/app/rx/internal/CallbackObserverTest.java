/*
 * Tests CallbackObserver, which forwards an Observable's signals to four lambdas: value, error,
 * completion and subscription. Values and completion arrive in order, and both a source error and
 * an exception thrown by the value callback reach the error callback.
 */
package app.rx.internal;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

public class CallbackObserverTest {

  /**
   * JUnit builds a new instance for each test, so these collectors start empty in each one.
   */
  private final List<Object> values = new ArrayList<>();
  private final List<Throwable> errors = new ArrayList<>();
  private final AtomicInteger completions = new AtomicInteger();

  @Test
  public void deliversValuesThenCompletion() {
    CallbackObserver<Integer> observer = new CallbackObserver<>(values::add, errors::add,
        completions::incrementAndGet, d -> { });

    Observable.just(1, 2).subscribe(observer);

    assertEquals(asList(1, 2), values);
    assertEquals(1, completions.get());
    assertTrue(errors.isEmpty());
    // Reaching completion leaves the observer disposed.
    assertTrue(observer.isDisposed());
  }

  @Test
  public void deliversErrorsIncludingOnesThrownByOnNext() {
    RuntimeException boom = new RuntimeException("boom");
    Observable.<Integer>error(boom).subscribe(new CallbackObserver<>(values::add, errors::add,
        completions::incrementAndGet, d -> { }));
    // The value callback throws on 1, so 2 is never delivered and the throw goes to the error
    // callback instead of completion.
    Observable.just(1, 2).subscribe(new CallbackObserver<Integer>(v -> { throw boom; }, errors::add,
        completions::incrementAndGet, d -> { }));

    assertEquals(asList(boom, boom), errors);
    assertTrue(values.isEmpty());
    assertEquals(0, completions.get());
  }
}
