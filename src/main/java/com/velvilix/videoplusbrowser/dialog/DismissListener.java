/*
 * Default handler for both AlarmDialog buttons; it closes the dialog the click was reported for,
 * whatever the which value is.
 */
package com.velvilix.videoplusbrowser.dialog;

import android.content.DialogInterface;

final class DismissListener implements DialogInterface.OnClickListener {

    final AlarmDialog dialog;

    DismissListener(AlarmDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        if (this.dialog.callback != null) {
            DialogCallback callback = this.dialog.callback;
        }
        dialog.dismiss();
    }
}
