/*
 * Handles taps on history rows. In edit mode a tap toggles the row in the fragment's selection and
 * swaps its check icon. Otherwise it reports a stats event, returns the row's url under the "url"
 * extra with RESULT_OK and finishes the activity.
 */
package com.velvilix.videoplusbrowser.bookmarkHistory;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.velvilix.videoplusbrowser.R;
import com.velvilix.videoplusbrowser.sdk.StatsReporter;

final class HistoryItemClickListener implements AdapterView.OnItemClickListener {
    final HistoryFragment fragment;

    HistoryItemClickListener(HistoryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onItemClick(AdapterView parent, View itemView, int pos, long id) {
        ItemHolder holder = (ItemHolder) itemView.getTag();
        if (this.fragment.editMode) {
            // Unlike bookmarks, the row id tag is read as a Long, so selectedItems here holds Long
            // keys.
            Long entryId = (Long) holder.urlView.getTag();
            if (fragment.selectedItems.containsKey(entryId)) {
                fragment.selectedItems.remove(entryId);
                // The icon is set directly, so feedback is immediate without redrawing the list.
                holder.selectView.setImageResource(R.drawable.pic_choose_normal);
            } else {
                fragment.selectedItems.put(entryId, holder.urlView.getText().toString());
                holder.selectView.setImageResource(R.drawable.pic_choose_active);
            }
        } else {
            StatsReporter.onEvent(fragment.getActivity(), 1, "bh_press", "h_press");
            Intent intent = new Intent();
            intent.putExtra("url", holder.urlView.getText().toString());
            fragment.getActivity().setResult(Activity.RESULT_OK, intent);
            fragment.getActivity().finish();
        }
    }
}
