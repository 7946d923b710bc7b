/*
 * Handles the error dialog's cancel button. It finishes the activity without invoking the stored
 * retry callback, which ends this detection attempt.
 */
package com.velvilix.videoplusbrowser.detector;

import android.view.View;

final class ErrorCancelListener implements View.OnClickListener {
    final DetectorActivity activity;

    ErrorCancelListener(DetectorActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        activity.finish();
    }
}
