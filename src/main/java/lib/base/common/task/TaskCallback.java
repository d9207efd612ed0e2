/*
 * Two-phase callback: run does the work, then onFinished learns whether the task was cancelled.
 */
package lib.base.common.task;

/**
 * Work for a BackgroundTask: run() on the worker thread, then onFinished on the main thread.
 */
public interface TaskCallback {
    void run();

    void onFinished(boolean cancelled);
}
