/*
 * Calls onPrepare at once on the calling thread, queues doWork on a worker, then posts onResult
 * and onFinish to the main thread.
 */
package lib.base.common.task;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Runs a BackgroundJob's work on a worker thread and reports back on the main thread.
 */
public class BackgroundTask {
    /**
     * One thread shared by every task, so jobs run one at a time in submission order.
     */
    private static final ExecutorService worker = Executors.newSingleThreadExecutor();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Future<?> future;

    public void execute(final BackgroundJob job) {
        job.onPrepare();
        future = worker.submit(new Runnable() {
            @Override
            public void run() {
                boolean result = true;
                try {
                    job.doWork();
                } catch (RuntimeException e) {
                    Log.e("BackgroundTask", "doWork failed", e);
                    result = false;
                }
                final boolean finalResult = result;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        job.onResult(finalResult);
                        job.onFinish();
                    }
                });
            }
        });
    }

    public boolean isCancelled() {
        // False before execute, when no future exists.
        return future != null && future.isCancelled();
    }
}
