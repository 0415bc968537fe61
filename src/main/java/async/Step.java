package async;

import io.reactivex.ObservableSource;

/**
 * One step of a chain of background work; a step's value is handed to the next step.
 */
public interface Step<T> extends ObservableSource<T> {
}
