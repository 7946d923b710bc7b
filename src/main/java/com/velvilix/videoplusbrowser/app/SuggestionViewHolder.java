/*
 * Caches one suggestion row's views and is stored as the row's tag.
 */
package com.velvilix.videoplusbrowser.app;

import android.widget.ImageView;
import android.widget.TextView;

final class SuggestionViewHolder {
	ImageView icon;
	TextView titleView;
	TextView urlView;
}
