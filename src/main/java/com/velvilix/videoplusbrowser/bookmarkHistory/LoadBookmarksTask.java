/*
 * Reads all bookmarks off the main thread, then on the main thread hands the cursor to the adapter
 * and shows either the list or the empty view.
 */
package com.velvilix.videoplusbrowser.bookmarkHistory;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.view.View;

final class LoadBookmarksTask extends AsyncTask {
    private Context context;
    final BookmarkFragment fragment;

    LoadBookmarksTask(BookmarkFragment fragment, Context ctx) {
        this.fragment = fragment;
        this.context = ctx;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        // Runs on a background thread, and the query result is passed to onPostExecute.
        return BookmarkStore.getInstance().query(null, null);
    }

    @Override
    protected final void onPreExecute() {}

    @Override
    protected final void onPostExecute(Object result) {
        Cursor data = (Cursor) result;
        fragment.adapter.swapCursor(data);
        if (data.getCount() == 0) {
            fragment.emptyView.setVisibility(View.VISIBLE);
            fragment.listView.setVisibility(View.GONE);
            // The edit button serves whichever page is shown, so it changes only while the
            // bookmark page is current; otherwise a load that finishes behind the history page
            // would overwrite that page's button state.
            if (((BookmarkHistoryActivity) fragment.getActivity()).getCurrentTab() == BookmarkHistoryActivity.TAB_MARK) {
                ((BookmarkHistoryActivity) fragment.getActivity()).setOptionEnabled(false);
            }
        } else {
            fragment.emptyView.setVisibility(View.GONE);
            fragment.listView.setVisibility(View.VISIBLE);
            if (((BookmarkHistoryActivity) fragment.getActivity()).getCurrentTab() == BookmarkHistoryActivity.TAB_MARK) {
                ((BookmarkHistoryActivity) fragment.getActivity()).setOptionEnabled(true);
            }
        }
    }
}
