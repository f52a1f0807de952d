/*
 * Callbacks through which a task reports when it begins and when it ends.
 */
package com.bradelix.infovale.rssFragment;

public interface TaskListener {
    public void onTaskStarted();

    public void onTaskFinished();
}
