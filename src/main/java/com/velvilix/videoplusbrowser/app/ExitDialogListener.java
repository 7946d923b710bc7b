/*
 * Right-button handler of the browser's exit dialog: it closes the dialog, then finishes the
 * browser activity.
 */
package com.velvilix.videoplusbrowser.app;

import android.content.DialogInterface;

/** The onClick listener for the {@code exitDialog}. */
final class ExitDialogListener implements DialogInterface.OnClickListener {
	final LeoBrowserActivity activity;

	ExitDialogListener(LeoBrowserActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		activity.exitDialog.dismiss();
		activity.finish();
	}
}
