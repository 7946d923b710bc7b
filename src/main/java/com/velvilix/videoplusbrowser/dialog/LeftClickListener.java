/*
 * On each click, runs the handler kept in AlarmDialog's left-button tag, passing the dialog and 0
 * as the which value.
 */
package com.velvilix.videoplusbrowser.dialog;

import android.content.DialogInterface;
import android.view.View;

final class LeftClickListener implements View.OnClickListener {

    final AlarmDialog dialog;

    LeftClickListener(AlarmDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        DialogInterface.OnClickListener listener =
                (DialogInterface.OnClickListener) dialog.leftButton.getTag();

        listener.onClick(dialog, 0);
    }
}
