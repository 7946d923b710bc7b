/*
 * Deletes the history rows whose ids are keys of the fragment's selectedItems map, then reloads
 * the whole history in the background and rebuilds the list on the UI thread. The deletes and the
 * re-query run in doInBackground and the view updates run in onPostExecute, so the adapter only
 * ever receives a fully loaded list.
 */
package com.velvilix.videoplusbrowser.bookmarkHistory;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.view.View;

import com.velvilix.videoplusbrowser.database.DatabaseHelper;

import java.util.ArrayList;
import java.util.Iterator;

final class DeleteSelectedTask extends AsyncTask {
    final HistoryFragment fragment;
    private Context context;

    DeleteSelectedTask(HistoryFragment fragment, Context context) {
        this.fragment = fragment;
        this.context = context;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        // Each key of selectedItems is a row _id, unboxed to long and deleted with its own
        // statement.
        Iterator iterator = this.fragment.selectedItems.keySet().iterator();

        while (iterator.hasNext()) {
            long selectedId = (long) iterator.next();
            HistoryStore.getInstance();
            DatabaseHelper.getInstance().delete("history_table", "_id=" + selectedId, null);
        }

        // The re-query returns rows ordered by _id descending; a null cursor gives a null result.
        Cursor cursor = HistoryStore.getInstance().queryHistory(null, null);
        if (cursor == null) {
            return null;
        } else {
            int count = cursor.getCount();
            cursor.moveToFirst();
            ArrayList<BookmarkEntry> bookMarkArrayList = new ArrayList<>();

            // The loop runs getCount() times from the first row, turning each row into a
            // BookmarkEntry that carries its mark_date, so the adapter can group entries by day.
            for (int i = 0; i < count; i++) {
                int id = cursor.getInt(cursor.getColumnIndex("_id"));
                String title = cursor.getString(cursor.getColumnIndex("title"));
                String url = cursor.getString(cursor.getColumnIndex("url"));
                long markDate = cursor.getLong(cursor.getColumnIndex("mark_date"));
                BookmarkEntry bookmarkEntry = new BookmarkEntry(title, url, id);
                bookmarkEntry.setMarkDate(markDate);
                bookMarkArrayList.add(bookmarkEntry);
                cursor.moveToNext();
            }
            cursor.close();

            return bookMarkArrayList;
        }
    }

    @Override
    protected final void onPreExecute() {
    }

    @Override
    protected final void onPostExecute(Object result) {
        ArrayList entries = (ArrayList) result;
        // The selection is cleared after the delete because its ids no longer match any row.
        this.fragment.selectedItems.clear();
        this.fragment.adapter.setItems(entries);
        this.fragment.adapter.notifyDataSetChanged();
        // Unlike LoadHistoryTask, this sets the activity option state without checking which tab
        // is current.
        if (entries.size() == 0) {
            this.fragment.emptyView.setVisibility(View.VISIBLE);
            this.fragment.listView.setVisibility(View.GONE);
            this.fragment.clearAllButton.setEnabled(false);
            ((BookmarkHistoryActivity) this.fragment.getActivity()).setOptionEnabled(false);
        } else {
            this.fragment.emptyView.setVisibility(View.GONE);
            this.fragment.listView.setVisibility(View.VISIBLE);
            this.fragment.clearAllButton.setEnabled(true);
            ((BookmarkHistoryActivity) this.fragment.getActivity()).setOptionEnabled(true);
        }

    }
}
