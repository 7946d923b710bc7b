package com.velvilix.videoplusbrowser.framework.ui;

import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

/**
 * The keyboard's go/enter action loads the typed text and hides the hint list.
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
        addressBar.gotoWeb();
        if (addressBar.mAddressHintList != null)
            addressBar.mAddressHintList.setVisibility(View.GONE);
        return true;
    }
}
