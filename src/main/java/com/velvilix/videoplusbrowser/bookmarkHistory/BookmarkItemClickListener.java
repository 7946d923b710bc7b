/*
 * Handles taps on bookmark rows. In edit mode a tap toggles the row's selection and its check
 * icon. Otherwise it reports a stats event, returns the row's url to the caller with RESULT_OK and
 * finishes the activity.
 */
package com.velvilix.videoplusbrowser.bookmarkHistory;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.velvilix.videoplusbrowser.R;
import com.velvilix.videoplusbrowser.sdk.StatsReporter;

final class BookmarkItemClickListener implements AdapterView.OnItemClickListener {
    final BookmarkFragment fragment;

    BookmarkItemClickListener(BookmarkFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onItemClick(AdapterView parent, View view, int position, long id) {
        ViewHolder holder = (ViewHolder) view.getTag();
        if (this.fragment.editMode) {
            // bindView put the id on urlView; the cast expects an Integer.
            Integer entryId = (Integer) holder.urlView.getTag();
            if (fragment.selectedItems.containsKey(entryId)) {//包含ID
                fragment.selectedItems.remove(entryId);
                // The icon is changed directly, so the row updates without a rebind.
                holder.checkBox.setImageResource(R.drawable.pic_choose_normal);
            } else {
                fragment.selectedItems.put(entryId,holder.urlView.getText().toString());
                holder.checkBox.setImageResource(R.drawable.pic_choose_active);
            }
        } else {
            StatsReporter.onEvent(fragment.getActivity(), 1, "bh_press", "b_press");
            Intent intent = new Intent();
            intent.putExtra("url", holder.urlView.getText().toString());
            // The caller reads the url from the "url" extra.
            fragment.getActivity().setResult(Activity.RESULT_OK, intent);
            fragment.getActivity().finish();
        }
    }
}
