/*
 * Watches focus on the address edit box.
 */
package com.velvilix.videoplusbrowser.framework.ui;

import android.view.View;

/**
 * Focus on the edit box while the bar shows the title switches it to editing.
 */
final class FocusChangeListener implements View.OnFocusChangeListener {
    final AddressBarView addressBar;

    FocusChangeListener(AddressBarView addressBar) {
        this.addressBar = addressBar;
    }

    @Override
    public final void onFocusChange(View v, boolean hasFocus) {
        // Losing focus, or gaining it in any mode other than HINT_MODE, changes nothing here.
        if (hasFocus && addressBar.getAddressBarMode() == AddressBarView.HINT_MODE) {
            addressBar.changeAddressBarMode(AddressBarView.EDIT_MODE);
        }
    }
}
