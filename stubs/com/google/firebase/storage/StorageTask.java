// Part of the Firebase Cloud Storage stand-in (see FirebaseStorage): a copy that runs on a
// background thread; progress, success and failure listeners are called on the main thread.
package com.google.firebase.storage;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public abstract class StorageTask<ResultT> {

    private static final Executor EXECUTOR = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "firebase-storage");
        thread.setDaemon(true);
        return thread;
    });

    private final TaskCompletionSource<ResultT> source = new TaskCompletionSource<>();
    private final List<OnProgressListener<? super ResultT>> progressListeners = new CopyOnWriteArrayList<>();

    void run(Callable<ResultT> copy) {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        EXECUTOR.execute(() -> {
            try {
                ResultT snapshot = copy.call();
                // Progress listeners get one call, after the whole copy, with both counts equal;
                // Firebase reports progress repeatedly while the transfer runs.
                mainHandler.post(() -> {
                    for (OnProgressListener<? super ResultT> listener : progressListeners) {
                        listener.onProgress(snapshot);
                    }
                });
                source.trySetResult(snapshot);
            } catch (Exception e) {
                // The failure is the plain exception the copy threw, where Firebase reports a
                // StorageException.
                source.trySetException(e);
            }
        });
    }

    public StorageTask<ResultT> addOnSuccessListener(OnSuccessListener<? super ResultT> listener) {
        source.getTask().addOnSuccessListener(listener);
        return this;
    }

    public StorageTask<ResultT> addOnFailureListener(OnFailureListener listener) {
        source.getTask().addOnFailureListener(listener);
        return this;
    }

    public StorageTask<ResultT> addOnProgressListener(OnProgressListener<? super ResultT> listener) {
        progressListeners.add(listener);
        return this;
    }

    // A local copy is never paused, so paused listeners are never called.
    public StorageTask<ResultT> addOnPausedListener(OnPausedListener<? super ResultT> listener) {
        return this;
    }

    /**
     * Only fails the task and does not stop a copy already running, unlike Firebase, which stops
     * the transfer.
     */
    public boolean cancel() {
        return source.trySetException(new CancellationException("The task was cancelled"));
    }

    public <ContinuationResultT> Task<ContinuationResultT> continueWithTask(
            Continuation<ResultT, Task<ContinuationResultT>> continuation) {
        return source.getTask().continueWithTask(continuation);
    }

    /**
     * Bytes moved so far and in all; a finished copy has both equal to the file size.
     */
    public static class SnapshotBase {

        private final long bytesTransferred;
        private final long totalByteCount;

        SnapshotBase(long bytesTransferred, long totalByteCount) {
            this.bytesTransferred = bytesTransferred;
            this.totalByteCount = totalByteCount;
        }

        public long getBytesTransferred() {
            return bytesTransferred;
        }

        public long getTotalByteCount() {
            return totalByteCount;
        }
    }
}
