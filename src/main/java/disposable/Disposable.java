/*
 * Declares a single no-argument dispose operation; implementations define what releasing means.
 */
package disposable;

public interface Disposable {
  void dispose();
}
