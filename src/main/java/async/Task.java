package async;

import java.util.concurrent.Callable;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.functions.Function;

/**
 * A piece of background work with one result, run when subscribed; {@link #then} chains the
 * next step on the result.
 */
public final class Task<T> extends Observable<T> implements Step<T> {

    private final Observable<T> source;

    private Task(Observable<T> source) {
        this.source = source;
    }

    public static <T> Task<T> just(T value) {
        return new Task<>(Observable.just(value));
    }

    public static <T> Task<T> fromSupplier(Callable<T> supplier) {
        return new Task<>(Observable.fromCallable(supplier));
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public Task<T> then(Function<? super T, ? extends Step> next) {
        return new Task<>(source.flatMap(value -> (Step<T>) next.apply(value)));
    }

    @Override
    protected void subscribeActual(Observer<? super T> observer) {
        source.subscribe(observer);
    }
}
