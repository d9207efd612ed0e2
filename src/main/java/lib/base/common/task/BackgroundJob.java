/*
 * Base class a job extends to run its steps through BackgroundTask, in the order onPrepare,
 * doWork, onResult, onFinish.
 */
package lib.base.common.task;

/**
 * The steps of a job that a BackgroundTask runs; each does nothing unless overridden.
 */
public class BackgroundJob {
    /**
     * Whatever the creator passed in, for the steps to read.
     */
    protected final Object param;

    public BackgroundJob(Object param) {
        this.param = param;
    }

    /**
     * On the calling thread, before the work starts.
     */
    public void onPrepare() {
    }

    /**
     * On the worker thread.
     */
    public void doWork() {
    }

    /**
     * On the main thread; true when doWork finished without an exception.
     */
    public void onResult(boolean result) {
    }

    /**
     * On the main thread, after onResult.
     */
    public void onFinish() {
    }
}
