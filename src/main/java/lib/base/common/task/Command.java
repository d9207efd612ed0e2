/*
 * One no-argument callback with no result; whoever posts it decides when execute runs.
 */
package lib.base.common.task;

/**
 * An action posted to run later on the main thread.
 */
public interface Command {
    void execute();
}
