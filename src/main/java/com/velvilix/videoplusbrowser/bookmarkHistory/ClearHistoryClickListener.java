/*
 * Shows the confirmation dialog for clearing all history, creating it and its confirm handler only
 * on the first click and reusing it afterwards.
 */
package com.velvilix.videoplusbrowser.bookmarkHistory;

import android.view.View;

import com.velvilix.videoplusbrowser.R;
import com.velvilix.videoplusbrowser.dialog.AlarmDialog;

final class ClearHistoryClickListener implements View.OnClickListener {
    final HistoryFragment fragment;

    ClearHistoryClickListener(HistoryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        // The dialog is kept on the fragment, so the confirm listener is registered once, while
        // the message text is set again before every show.
        if (this.fragment.confirmDialog == null) {
            this.fragment.confirmDialog = new AlarmDialog(this.fragment.getActivity());
            this.fragment.confirmDialog.setRightClickListener(new ConfirmClearListener(this));
        }

        this.fragment.confirmDialog.setContentText(this.fragment.getString(R.string.clear_history_hint));
        this.fragment.confirmDialog.show();
    }
}
