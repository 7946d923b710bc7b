/*
 * Runs after each edit of the address box and sets the bar by text length. Empty text hides the
 * clear button, turns the goto button into a cancel button in hint grey, and hides the hint list.
 * Any other text shows the clear button, makes the goto button a go button in the default colour,
 * and queries suggestions. mGotoButtonMode records which mode is in force for the goto button's
 * click.
 */
package com.velvilix.videoplusbrowser.framework.ui;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.velvilix.videoplusbrowser.R;

/**
 * Keeps the clear button and the goto button in step with the typed text, and asks for
 * suggestions for any non-empty text.
 */
final class AddressTextWatcher implements TextWatcher {
    final AddressBarView addressBar;

    AddressTextWatcher(AddressBarView addressBar) {
        this.addressBar = addressBar;
    }

    @Override
    public final void afterTextChanged(Editable s) {
        String text = s.toString();
        if (text.length() <= 0) {
            addressBar.mClearTextBtn.setVisibility(View.INVISIBLE);
            addressBar.mGotoButtonMode = AddressBarView.GOTO_CANCEL_MODE;
            addressBar.mGotoBtn.setText(android.R.string.cancel);
            addressBar.mGotoBtn.setTextColor(addressBar.getResources().getColor(R.color.hint_text_color));
            // The hint list is hidden only if it exists. Non-empty text does not show it again
            // here.
            if (addressBar.mAddressHintList != null)
                addressBar.mAddressHintList.setVisibility(View.GONE);
        } else {
            addressBar.mClearTextBtn.setVisibility(View.VISIBLE);
            addressBar.mGotoButtonMode = AddressBarView.GOTO_GOTO_MODE;
            addressBar.mGotoBtn.setText(R.string.go_to);
            addressBar.mGotoBtn.setTextColor(addressBar.getResources().getColor(R.color.default_color));
            addressBar.mInputEditObserver.querySuggestions(text);
        }
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
