/*
 * Routes the edit box's IME action to the address bar's goto button click.
 */
package com.velvilix.videoplusbrowser.framework.ui;

import android.view.KeyEvent;
import android.widget.TextView;

/**
 * The keyboard's go/enter action ends as the goto button does: it loads the typed text, or cancels on empty input.
 */
final class EditorActionListener implements TextView.OnEditorActionListener {
    final AddressBarView addressBar;

    EditorActionListener(AddressBarView addressBar) {
        this.addressBar = addressBar;
    }

    @Override
    public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // A soft keyboard action has no event; a hardware Enter comes once down and once up.
        if (event != null && event.getAction() != KeyEvent.ACTION_DOWN)
            return true;
        addressBar.onClick(addressBar.mGotoBtn);
        // Returning true in every case consumes the action, so the editor's default handling does
        // not also run; the up half of a hardware Enter is consumed as well.
        return true;
    }
}
