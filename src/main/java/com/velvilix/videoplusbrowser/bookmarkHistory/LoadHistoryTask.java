/*
 * Loads every history row in the background, newest _id first, turns each into a BookmarkEntry,
 * then hands the list to the fragment's adapter on the UI thread. It also toggles the empty view,
 * the list, the clear-all button and, while the history tab is current, the activity's option.
 */
package com.velvilix.videoplusbrowser.bookmarkHistory;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.view.View;

import java.util.ArrayList;

final class LoadHistoryTask extends AsyncTask {
    final HistoryFragment fragment;
    private Context context;

    LoadHistoryTask(HistoryFragment fragment, Context context) {
        this.fragment = fragment;
        this.context = context;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        // A null cursor makes the task return null instead of a list.
        Cursor cursor = HistoryStore.getInstance().queryHistory(null, null);
        if (cursor != null) {
            int count = cursor.getCount();
            cursor.moveToFirst();
            ArrayList<BookmarkEntry> historyList = new ArrayList();

            // Iterates exactly getCount() rows from the first, moving forward after each entry is
            // built.
            for (int i = 0; i < count; i++) {
                int id = cursor.getInt(cursor.getColumnIndex("_id"));
                String title = cursor.getString(cursor.getColumnIndex("title"));
                String url = cursor.getString(cursor.getColumnIndex("url"));
                long timeMillis = cursor.getLong(cursor.getColumnIndex("mark_date"));
                BookmarkEntry entry = new BookmarkEntry(title, url, id);
                entry.setMarkDate(timeMillis);
                historyList.add(entry);
                cursor.moveToNext();
            }
            cursor.close();

            return historyList;
        } else {
            return null;
        }
    }

    @Override
    protected final void onPreExecute() {
    }

    @Override
    protected final void onPostExecute(Object result) {
        // setItems must run before notifyDataSetChanged so that the section starts match the new
        // entries when the list redraws.
        ArrayList entries = (ArrayList) result;
        this.fragment.adapter.setItems(entries);
        this.fragment.adapter.notifyDataSetChanged();
        if (entries.size() == 0) {
            this.fragment.emptyView.setVisibility(View.VISIBLE);
            this.fragment.listView.setVisibility(View.GONE);
            this.fragment.clearAllButton.setEnabled(false);
            // The option is changed only while the history tab is showing, so loading history does
            // not alter the option state of another tab.
            if (((BookmarkHistoryActivity) this.fragment.getActivity()).getCurrentTab() == BookmarkHistoryActivity.TAB_HISTORY) {
                ((BookmarkHistoryActivity) this.fragment.getActivity()).setOptionEnabled(false);
            }
        } else {
            this.fragment.emptyView.setVisibility(View.GONE);
            this.fragment.listView.setVisibility(View.VISIBLE);
            this.fragment.clearAllButton.setEnabled(true);
            if (((BookmarkHistoryActivity) this.fragment.getActivity()).getCurrentTab() == BookmarkHistoryActivity.TAB_HISTORY) {
                ((BookmarkHistoryActivity) this.fragment.getActivity()).setOptionEnabled(true);
            }
        }

    }
}
