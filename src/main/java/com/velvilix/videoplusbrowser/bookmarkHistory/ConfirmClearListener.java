/*
 * Runs when the user confirms clearing history: it records a usage event, deletes the history
 * rows, empties the selection and reloads the list through LoadHistoryTask, which also updates the
 * empty view and buttons.
 */
package com.velvilix.videoplusbrowser.bookmarkHistory;

import android.content.DialogInterface;

import com.velvilix.videoplusbrowser.database.DatabaseHelper;
import com.velvilix.videoplusbrowser.sdk.StatsReporter;

final class ConfirmClearListener implements DialogInterface.OnClickListener {
    final ClearHistoryClickListener clickListener;

    ConfirmClearListener(ClearHistoryClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        StatsReporter.report(this.clickListener.fragment.getActivity(), 1, "bh_press", "clean");
        HistoryStore.getInstance();
        // Passes null for both the selection and its arguments on history_table.
        DatabaseHelper.getInstance().delete("history_table", null, null);
        // Selected ids point at rows that were just deleted, so they are dropped before the reload
        // rebuilds the list.
        this.clickListener.fragment.selectedItems.clear();
        (new LoadHistoryTask(this.clickListener.fragment, this.clickListener.fragment.getActivity())).execute(new Void[0]);
        dialog.dismiss();
    }
}
