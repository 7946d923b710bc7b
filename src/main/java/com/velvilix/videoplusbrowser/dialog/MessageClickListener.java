/*
 * Calls the handler in the clicked view's own tag with the dialog and 0, so it works for any view
 * that carries such a tag.
 */
package com.velvilix.videoplusbrowser.dialog;

import android.content.DialogInterface;
import android.view.View;

final class MessageClickListener implements View.OnClickListener {

    final MessageDialog dialog;

    MessageClickListener(MessageDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        ((DialogInterface.OnClickListener) v.getTag()).onClick(dialog, 0);
    }
}
