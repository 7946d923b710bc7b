/*
 * Handles the loading dialog's cancel button by finishing its DetectorActivity, which also clears
 * the activity's pending-launch flag.
 */
package com.velvilix.videoplusbrowser.detector;

import android.view.View;

final class CancelClickListener implements View.OnClickListener {
    final DetectorActivity activity;

    CancelClickListener(DetectorActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        activity.finish();
    }
}
