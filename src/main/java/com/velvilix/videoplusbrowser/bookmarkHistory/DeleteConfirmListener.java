/*
 * Runs when the user confirms deletion in the dialog that the activity's edit button opens.
 */
package com.velvilix.videoplusbrowser.bookmarkHistory;

import android.content.DialogInterface;

import com.velvilix.videoplusbrowser.R;

final class DeleteConfirmListener implements DialogInterface.OnClickListener {
    final BookmarkHistoryActivity activity;

    DeleteConfirmListener(BookmarkHistoryActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // editMode is already false here, so the button reverts to edit and setEditMode below ends
        // edit mode on the current page.
        activity.titleBar.setOptionImage(R.drawable.edit_btn);
        if (activity.viewPager.getCurrentItem() == BookmarkHistoryActivity.TAB_MARK) {
            // Called before setEditMode, which leaves the selection intact for the delete task to
            // read.
            activity.bookmarkFragment.deleteSelected();
            activity.bookmarkFragment.setEditMode(activity.editMode);
        } else if (activity.viewPager.getCurrentItem() == BookmarkHistoryActivity.TAB_HISTORY) {
            activity.historyFragment.deleteSelected();
            activity.historyFragment.setEditMode(activity.editMode);
        }
        dialog.dismiss();
    }
}
