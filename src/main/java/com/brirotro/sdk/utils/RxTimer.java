package com.brirotro.sdk.utils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

/**
 * One-shot and repeating timers on RxJava; each start returns an id that cancel() takes.
 */
public class RxTimer {

    public interface RxAction {
        void action(long number);
    }

    /**
     * Ids start at 1 and are not reused within one RxTimer.
     */
    private final AtomicLong nextId = new AtomicLong(1);
    private final Map<Long, Disposable> disposables = new ConcurrentHashMap<>();

    /**
     * Runs action once after delayMillis.
     */
    public long timer(long delayMillis, final RxAction action) {
        final long id = nextId.getAndIncrement();
        // Observable.timer runs on RxJava's computation scheduler, so action runs on a background
        // thread.
        disposables.put(id, Observable.timer(delayMillis, TimeUnit.MILLISECONDS).subscribe(number -> {
            // The entry goes before action runs, so cancel(id) from inside action finds nothing to
            // dispose.
            disposables.remove(id);
            action.action(number);
        }));
        return id;
    }

    /**
     * Runs action every periodMillis, the first time after one period, until cancelled.
     */
    public long interval(long periodMillis, final RxAction action) {
        long id = nextId.getAndIncrement();
        // The entry stays until cancel(id); number counts the ticks 0, 1, 2, and so on.
        disposables.put(id, Observable.interval(periodMillis, TimeUnit.MILLISECONDS).subscribe(action::action));
        return id;
    }

    public void cancel(long id) {
        Disposable disposable = disposables.remove(id);
        // An unknown or already finished id is ignored.
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }
}
