/*
 * Wraps a Runnable so that disposing runs it, through the base class's onDispose hook.
 */
package disposable;

final class RunnableDisposable extends AtomicReferenceDisposable<Runnable> {

  RunnableDisposable(Runnable value) {
    super(value);
  }

  @Override
  protected void onDispose(Runnable value) {
    value.run();
  }
}
