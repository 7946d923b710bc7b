/*
 * Turns task-table rows into download list items. newView inflates the layout once and caches its
 * views in a ViewHolder tag; bindView fills in progress, name, sizes and a state label and icon,
 * then wires the click handlers. The activity's editMode flag decides whether a row offers delete
 * or reacts to taps, so changing that flag needs a rebind.
 */
package com.velvilix.videoplusbrowser.download;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvilix.videoplusbrowser.R;
import com.velvilix.videoplusbrowser.framework.ui.RoundProgressBar;
import com.velvilix.videoplusbrowser.logging.AppConfig;

final class DownloadListAdapter extends CursorAdapter {

	public DownloadListAdapter(DownloadActivity activity, Context context) {
		// Starts without a cursor and with no auto-requery; rows appear once changeCursor supplies
		// one.
		super(context, null, false);
		this.activity = activity;
	}

	final DownloadActivity activity;

	@Override
	public final void bindView(View view, Context context, Cursor cursor) {
		// Any exception while binding is printed, and the row keeps whatever was set before it.
		try {
			final ViewHolder viewHolder = (ViewHolder) view.getTag();
			final int id = cursor.getInt(cursor.getColumnIndex("_id"));
			long downloadedByte = cursor.getLong(cursor.getColumnIndex("downloaded"));
			long fileSize = cursor.getLong(cursor.getColumnIndex("_size"));
			final int state = cursor.getInt(cursor.getColumnIndex("state"));
			// Reset on every bind because a recycled row may still have a finished row's
			// transparent ring.
			viewHolder.progressBar.setCircleProgressColor(activity.getResources().getColor(R.color.default_color));
			viewHolder.progressBar.setCircleColor(Color.rgb(220, 220, 220));
			// The percent is computed in long arithmetic before the int cast, e.g. 30 MB of 120 MB
			// gives 25; a size of 0 or less skips the division and shows 0.
			if (fileSize > 0) {
				viewHolder.progressBar.setProgress((int) (downloadedByte * 100 / fileSize));
				// A complete ring is hidden by making both colours transparent.
				if (viewHolder.progressBar.getProgress() == 100) {

					viewHolder.progressBar.setCircleProgressColor(Color.TRANSPARENT);
					viewHolder.progressBar.setCircleColor(Color.TRANSPARENT);
				}
			} else {
				viewHolder.progressBar.setProgress(0);
			}

			final String path = cursor.getString(cursor.getColumnIndex("_path"));
			// A path without a slash is shown whole, since lastIndexOf gives -1 and substring then
			// starts at 0.
			String fileName = path.substring(path.lastIndexOf("/") + 1);
			viewHolder.nameView.setText(fileName);

			viewHolder.sizeView.setText(AppConfig.formatSize(downloadedByte, 1) + "/" + AppConfig.formatSize(fileSize, 1));
			// Reset on each bind because the error state turns this text red.
			viewHolder.speedView.setTextColor(activity.getResources().getColor(R.color.browser_text_gray));
			// Any state outside 0 to 4 leaves the icon and label from the row's previous bind.
			switch (state) {
				case 4:
					viewHolder.stateIcon.setImageResource(R.drawable.finish_icon);
					viewHolder.speedView.setText(R.string.vod_download_complete);

					break;
				case 3:
					viewHolder.speedView.setText(R.string.vod_download_error);
					viewHolder.speedView.setTextColor(Color.RED);
					viewHolder.stateIcon.setImageResource(R.drawable.error_icon);
					break;

				case 1:
					viewHolder.stateIcon.setImageResource(R.drawable.download_list_pause_icon);
					viewHolder.speedView.setText(R.string.vod_download_pause);
					break;

				case 2:
					viewHolder.speedView.setText(R.string.vod_download_pending);
					viewHolder.stateIcon.setImageResource(R.drawable.download_list_wait_icon);
					break;

				case 0:
					int speed = cursor.getInt(cursor.getColumnIndex("speed"));
					viewHolder.speedView.setText(AppConfig.formatSize(speed, 1) + "/s");
					viewHolder.stateIcon.setImageResource(R.drawable.download_list_download_icon);
					break;

				default:
					break;
			}

			if (cursor.getPosition() == 0) {
				view.findViewById(R.id.fist_item_toppadding).setVisibility(View.VISIBLE);
			} else {
				view.findViewById(R.id.fist_item_toppadding).setVisibility(View.GONE);
			}

			// In edit mode the row is disabled and unclickable, so only the delete button acts;
			// otherwise a tap acts on the state, id and path captured here.
			if (activity.editMode) {
				viewHolder.deleteView.setVisibility(View.VISIBLE);
				viewHolder.deleteView.setOnClickListener(new DeleteClickListener(this, id));
				viewHolder.itemView.setOnClickListener(null);
				viewHolder.itemView.setEnabled(false);
			} else {
				viewHolder.deleteView.setVisibility(View.GONE);
				viewHolder.itemView.setOnClickListener(new ItemClickListener(this, state, id, path));
				viewHolder.itemView.setEnabled(true);
			}

			// Set in both modes, but it only acts while edit mode is off.
			viewHolder.itemView.setOnLongClickListener(new ItemLongClickListener(this));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public final View newView(Context context, Cursor cursor, ViewGroup parent) {
		LayoutInflater vi = LayoutInflater.from(parent.getContext());
		View v = vi.inflate(R.layout.list_item_downloading, parent, false);

		ViewHolder viewHolder = new ViewHolder(this);
		v.setTag(viewHolder);
		viewHolder.itemView = v;
		viewHolder.progressBar = (RoundProgressBar) v.findViewById(R.id.download_progress);
		viewHolder.stateIcon = (ImageView) v.findViewById(R.id.download_state);
		viewHolder.nameView = (TextView) v.findViewById(R.id.filename);
		viewHolder.sizeView = (TextView) v.findViewById(R.id.filesize);
		viewHolder.speedView = (TextView) v.findViewById(R.id.speed);
		viewHolder.deleteView = (ImageView) v.findViewById(R.id.delete_task);

		return v;
	}


}
