/*
 * Cancels the delete dialog by flipping editMode back to true. The button icon and fragments were
 * never switched, so they stay in edit mode with their selection.
 */
package com.velvilix.videoplusbrowser.bookmarkHistory;

import android.content.DialogInterface;

final class EditCancelListener implements DialogInterface.OnClickListener {
    final BookmarkHistoryActivity activity;

    EditCancelListener(BookmarkHistoryActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        activity.editMode = !activity.editMode;
        dialog.dismiss();
    }
}
