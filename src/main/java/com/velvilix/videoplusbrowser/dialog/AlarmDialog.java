/*
 * Builds a two-button alert from the dialog_alarm layout and sends each button click to a handler
 * kept in that button's tag. The constructor puts one DismissListener on both buttons.
 * setLeftClickListener and setRightClickListener replace it. LeftClickListener and
 * RightClickListener read the tag at click time, so the handler set last wins.
 */
package com.velvilix.videoplusbrowser.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvilix.videoplusbrowser.R;

public final class AlarmDialog extends BaseDialog {

    /**
     * Read by DismissListener.
     */
    DialogCallback callback;

    private TextView titleView;

    private TextView contentView;

    private ImageView iconView;

    /**
     * Package-private so LeftClickListener can read the tag that holds the current handler.
     */
    TextView leftButton;

    TextView rightButton;

    private Context context;

    public AlarmDialog(Context context) {
        super(context, R.style.bt_dialog);
        // Inflation uses the application context, not the context passed in.
        this.context = context.getApplicationContext();
        View contentView = LayoutInflater.from(this.context).inflate(R.layout.dialog_alarm, null);
        titleView = (TextView) contentView.findViewById(R.id.dlg_title);
        this.contentView = (TextView) contentView.findViewById(R.id.dlg_content);
        iconView = (ImageView) contentView.findViewById(R.id.dlg_left_icon);
        leftButton = (TextView) contentView.findViewById(R.id.dlg_left_btn);
        rightButton = (TextView) contentView.findViewById(R.id.dlg_right_btn);
        // One DismissListener instance serves both buttons until a setter replaces it.
        OnClickListener l = new DismissListener(this);
        setLeftClickListener(l);
        setRightClickListener(l);
        setContentView(contentView);
        setCanceledOnTouchOutside(true);
    }

    /**
     * l must not be null: the click handler casts and calls the tag without a check, so a null tag
     * throws NullPointerException on click.
     */
    public final void setLeftClickListener(final OnClickListener l) {
        leftButton.setTag(l);
        leftButton.setOnClickListener(new LeftClickListener(this));
    }

    public final void setHeaderText(final String text) {
        if (text != null) {
            titleView.setText(text);
        } else {
            // A null title falls back to the tips string resource.
            titleView.setText(R.string.tips);
        }
    }

    public final void setRightClickListener(final OnClickListener l) {
        rightButton.setTag(l);
        rightButton.setOnClickListener(new RightClickListener(this));
    }

    /**
     * A null text leaves the current content unchanged.
     */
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
}
