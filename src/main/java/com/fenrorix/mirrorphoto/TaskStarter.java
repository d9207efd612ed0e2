/*
 * Command that BaseActivity.runTask posts. When executed on the main thread, it puts a new
 * BackgroundTask into the activity and starts a ProgressTask that holds this starter, so the job
 * can reach the callback and the activity.
 */
package com.fenrorix.mirrorphoto;

import lib.base.common.task.BackgroundTask;
import lib.base.common.task.Command;
import lib.base.common.task.TaskCallback;

class TaskStarter implements Command {
    final BaseActivity activity;
    final TaskCallback callback;

    TaskStarter(BaseActivity activity, TaskCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    public void execute() {
        activity.task = new BackgroundTask();
        activity.task.execute(new ProgressTask(TaskStarter.this, null));
    }
}
