/*
 * Common base for the app's dialogs; every instance is created with the bt_dialog style.
 */
package com.velvilix.videoplusbrowser.dialog;

import android.app.Dialog;
import android.content.Context;

import com.velvilix.videoplusbrowser.R;

public class BaseDialog extends Dialog {

    public BaseDialog(Context context, int theme) {
        super(context, R.style.bt_dialog);
    }

}
