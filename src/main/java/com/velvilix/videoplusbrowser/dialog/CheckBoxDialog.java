/*
 * Shows a message with a checkbox and two buttons from the message_checkbox_dialog layout, and
 * lets the caller read the checkbox state through isChecked. CheckBoxLeftClickListener and
 * CheckBoxRightClickListener fetch the DialogInterface.OnClickListener stored in the button's tag
 * and call it with this dialog. The constructor puts one CheckBoxDismissListener on both buttons.
 * Only the right one can be replaced afterwards, through setRightClickListener.
 */
package com.velvilix.videoplusbrowser.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvilix.videoplusbrowser.R;

public final class CheckBoxDialog extends BaseDialog {

    private CheckBox checkBox;

    private TextView titleView;

    private TextView contentView;

    private ImageView iconView;

    TextView leftButton;

    TextView rightButton;

    private ImageView spaceView;

    private Context context;

    public CheckBoxDialog(Context context) {
        super(context, R.style.bt_dialog);
        // The passed context is kept as is and used for inflation.
        this.context = context;
        View contentView = LayoutInflater.from(this.context).inflate(R.layout.message_checkbox_dialog, null);
        this.titleView = (TextView) contentView.findViewById(R.id.dlg_title);
        this.contentView = (TextView) contentView.findViewById(R.id.content);
        this.iconView = (ImageView) contentView.findViewById(R.id.dlg_left_icon);
        this.leftButton = (TextView) contentView.findViewById(R.id.dlg_left_btn);
        this.rightButton = (TextView) contentView.findViewById(R.id.dlg_right_btn);
        spaceView = (ImageView) contentView.findViewById(R.id.space_view);
        checkBox = (CheckBox) contentView.findViewById(R.id.clear_history_checkbox);
        // The left button is wired directly here and has no public setter, so it always dismisses.
        OnClickListener l = new CheckBoxDismissListener(this);
        leftButton.setTag(l);
        leftButton.setOnClickListener(new CheckBoxLeftClickListener(this));

        setRightClickListener(l);
        setContentView(contentView);
        setCanceledOnTouchOutside(true);
    }

    /**
     * l must not be null, since the click handler calls the tag without a check.
     */
    public final void setRightClickListener(final OnClickListener l) {
        rightButton.setTag(l);
        rightButton.setOnClickListener(new CheckBoxRightClickListener(this));
    }

    public final void setHeaderText(final String text) {
        if (text != null) {
            titleView.setText(text);
        } else {
            titleView.setText(R.string.tips);
        }
    }

    /**
     * Returns the checkbox state at the moment of the call.
     */
    public final boolean isChecked() {
        return checkBox.isChecked();
    }

    public final void setContentText(final String text) {
        if (text != null) {
            contentView.setText(text);
        }
    }

    public final void setRightButtonText(final String text) {
        if (text != null) {
            rightButton.setText(text);
        }
    }

    /**
     * A null text keeps the layout's checkbox label.
     */
    public final void setCheckBoxText(final String text) {
        if (text != null) {
            checkBox.setText(text);
        }
    }
}
