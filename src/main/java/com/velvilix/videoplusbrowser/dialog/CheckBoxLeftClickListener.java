/*
 * Forwards a left-button click to the DialogInterface.OnClickListener stored in the button's tag,
 * passing the dialog and 0. The tag is read again on each click.
 */
package com.velvilix.videoplusbrowser.dialog;

import android.content.DialogInterface;
import android.view.View;

final class CheckBoxLeftClickListener implements View.OnClickListener {

    final CheckBoxDialog dialog;

    CheckBoxLeftClickListener(CheckBoxDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        DialogInterface.OnClickListener listener =
                (DialogInterface.OnClickListener) dialog.leftButton.getTag();

        listener.onClick(dialog, 0);
    }
}
