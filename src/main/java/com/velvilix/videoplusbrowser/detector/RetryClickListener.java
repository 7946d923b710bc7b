/*
 * Handles the error screen's retry button. finish runs first and clears the pending flag, then the
 * callback stored by launchWithCallback runs, if there is one.
 */
package com.velvilix.videoplusbrowser.detector;

import android.view.View;

final class RetryClickListener implements View.OnClickListener {
    final DetectorActivity activity;

    RetryClickListener(DetectorActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        activity.finish();
        if (DetectorActivity.pendingCallback != null) {
            DetectorActivity.pendingCallback.onRetry();
        }

    }
}
