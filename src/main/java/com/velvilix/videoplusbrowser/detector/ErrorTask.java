/*
 * Runs on the UI thread when a page script reports failure. It counts the failure, then shows the
 * error screen with a retry callback bound to this task's SniffManager.
 */
package com.velvilix.videoplusbrowser.detector;

import com.velvilix.videoplusbrowser.sdk.StatsReporter;

final class ErrorTask implements Runnable {
    final SniffManager owner;

    ErrorTask(SniffManager owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        StatsReporter.report(owner.context, 1, "sniff", "failed");

        DetectorActivity.launchWithCallback(owner.context, new RetryListener(this));
    }
}
