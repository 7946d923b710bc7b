/*
 * Closes its DetectorActivity when the content root is tapped, using the same finish path as the
 * dialog buttons, which resets the pending flag.
 */
package com.velvilix.videoplusbrowser.detector;

import android.view.View;

final class DismissClickListener implements View.OnClickListener {
    final DetectorActivity activity;

    DismissClickListener(DetectorActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        activity.finish();
    }
}
