/*
 * Callback for choosing a countdown, identified by its numeric id.
 */
package app.listeners;

public interface CountdownActions {

    void onCountdownSelected(long id);
}
