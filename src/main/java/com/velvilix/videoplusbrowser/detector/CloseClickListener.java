/*
 * Handles the result dialog's close button by finishing its DetectorActivity, which also resets
 * the static pending-launch flag.
 */
package com.velvilix.videoplusbrowser.detector;

import android.view.View;

final class CloseClickListener implements View.OnClickListener {
    final DetectorActivity activity;

    CloseClickListener(DetectorActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        activity.finish();
    }
}
