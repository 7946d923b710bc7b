/*
 * Shows a title, a message and a single bottom button from the dialog_message layout, with the
 * left icon hidden. The constructor stores a MessageDismissListener both in clickListener and in
 * the button's tag. MessageClickListener reads that tag from the clicked view, so a click closes
 * the dialog. No method here replaces that handler.
 */
package com.velvilix.videoplusbrowser.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvilix.videoplusbrowser.R;

public final class MessageDialog extends BaseDialog {

    private DialogInterface.OnClickListener clickListener = null;

    private TextView titleView;

    private TextView contentView;

    private ImageView iconView;

    private TextView bottomButton;

    private Context context;

    public MessageDialog(Context context) {
        super(context, R.style.bt_dialog);
        this.context = context.getApplicationContext();
        View contentView = LayoutInflater.from(this.context).inflate(R.layout.dialog_message, null);
        this.iconView = (ImageView) contentView.findViewById(R.id.dlg_left_icon);
        iconView.setVisibility(View.GONE);
        this.titleView = (TextView) contentView.findViewById(R.id.dlg_title);
        this.contentView = (TextView) contentView.findViewById(R.id.dlg_content);
        bottomButton = (TextView) contentView.findViewById(R.id.dlg_bottom_btn);
        bottomButton.setVisibility(View.VISIBLE);
        // The field initializer runs before this body, so clickListener is null here and the
        // dismiss listener is installed on every construction.
        OnClickListener l = clickListener;

        if (l == null) {
            l = new MessageDismissListener(this);

            if (l != null) {
                clickListener = l;
                bottomButton.setTag(l);
                bottomButton.setOnClickListener(new MessageClickListener(this));
            }
        }

        setContentView(contentView);
    }

    /**
     * A null title falls back to the tips string resource.
     */
    public final void setHeaderText(final String text) {
        if (text != null) {
            titleView.setText(text);
        } else {
            titleView.setText(R.string.tips);
        }
    }

    /**
     * A null text leaves the current content unchanged.
     */
    public final void setContentText(final String text) {
        if (text != null) {
            contentView.setText(text);
        }
    }
}
