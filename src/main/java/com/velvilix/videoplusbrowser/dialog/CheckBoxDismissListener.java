/*
 * Default handler for both CheckBoxDialog buttons: it dismisses whichever dialog the click is
 * reported for and ignores which.
 */
package com.velvilix.videoplusbrowser.dialog;

import android.content.DialogInterface;

final class CheckBoxDismissListener implements DialogInterface.OnClickListener {

    final CheckBoxDialog dialog;

    CheckBoxDismissListener(CheckBoxDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
