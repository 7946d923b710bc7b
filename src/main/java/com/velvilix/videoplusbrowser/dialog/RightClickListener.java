/*
 * Runs the handler stored in AlarmDialog's right-button tag, passing the dialog and 1. This lets a
 * shared handler tell the right button apart from the left, which sends 0.
 */
package com.velvilix.videoplusbrowser.dialog;

import android.content.DialogInterface;
import android.view.View;

final class RightClickListener implements View.OnClickListener {

    final AlarmDialog dialog;

    RightClickListener(AlarmDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        DialogInterface.OnClickListener listener =
                (DialogInterface.OnClickListener) dialog.rightButton.getTag();

        listener.onClick(dialog, 1);
    }
}
