/*
 * Deletes the chosen bookmarks off the main thread and reloads them. Back on the main thread it
 * swaps in the new cursor, empties the selection, and shows the list or the empty view.
 */
package com.velvilix.videoplusbrowser.bookmarkHistory;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.view.View;

import java.util.Iterator;

final class DeleteBookmarksTask extends AsyncTask {//删除书签任务
    private Context context;
    final BookmarkFragment fragment;

    DeleteBookmarksTask(BookmarkFragment fragment, Context ctx) {
        this.fragment = fragment;
        this.context = ctx;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        // The selection is read here on the background thread, so it must still be filled when the
        // task runs; onPostExecute clears it afterwards.
        Iterator itr = this.fragment.selectedItems.keySet().iterator();
        while (itr.hasNext()) {
            Integer entryId = (Integer) itr.next();
            // Each Integer key is unboxed and widened to the long that delete takes.
            BookmarkStore.getInstance().delete(entryId);
        }
        return BookmarkStore.getInstance().query(null, null);
    }

    @Override
    protected final void onPostExecute(Object result) {
        Cursor data = (Cursor) result;
        fragment.adapter.swapCursor(data);
        fragment.selectedItems.clear();
        // An empty table shows the empty view and disables the edit button; the casts need the
        // host to be BookmarkHistoryActivity.
        if (data.getCount() == 0) {//没有数据
            fragment.emptyView.setVisibility(View.VISIBLE);
            fragment.listView.setVisibility(View.GONE);
            ((BookmarkHistoryActivity) fragment.getActivity()).setOptionEnabled(false);
        } else {
            fragment.emptyView.setVisibility(View.GONE);
            fragment.listView.setVisibility(View.VISIBLE);
            ((BookmarkHistoryActivity) fragment.getActivity()).setOptionEnabled(true);
        }
    }

    @Override
    protected final void onPreExecute() {
        
    }
}
