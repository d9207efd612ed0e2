/*
 * BackgroundJob that runs the TaskStarter's callback as its work. When it finishes, it tells the
 * callback whether the activity's current task was cancelled. The overridden hooks with no added
 * code keep BackgroundJob's own behavior.
 */
package com.fenrorix.mirrorphoto;

import lib.base.common.task.BackgroundJob;

class ProgressTask extends BackgroundJob {
    final TaskStarter taskStarter;

    ProgressTask(TaskStarter taskStarter, Object param) {
        super(param);
        this.taskStarter = taskStarter;
    }

    @Override
    public void onPrepare() {
        super.onPrepare();
    }

    @Override
    public void onResult(boolean result) {
        super.onResult(result);
    }

    @Override
    public void doWork() {
        super.doWork();
        taskStarter.callback.run();
    }

    @Override
    public void onFinish() {
        super.onFinish();
        // Reads activity.task at finish time, so the flag comes from whichever task the latest
        // runTask installed.
        taskStarter.callback.onFinished(taskStarter.activity.task.isCancelled());
    }
}
