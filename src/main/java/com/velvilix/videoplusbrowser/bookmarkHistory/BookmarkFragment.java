/*
 * Shows the saved bookmarks in a list and tracks which ones the user has chosen in edit mode.
 * onCreateView wires the adapter and click listener, then starts LoadBookmarksTask to fill the
 * list. deleteSelected hands the selection to DeleteBookmarksTask, which removes those rows and
 * reloads. The adapter and listener read editMode and selectedItems directly, and the activity
 * drives both through setEditMode and clearSelection.
 */
package com.velvilix.videoplusbrowser.bookmarkHistory;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.velvilix.videoplusbrowser.R;

import java.util.HashMap;
import java.util.Map;

public final class BookmarkFragment extends Fragment {

    ListView listView;
    BookmarkCursorAdapter adapter;
    /**
     * Maps a row's Integer id to its url text; keys must be Integers to match the tag that
     * bindView sets.
     */
    Map selectedItems = new HashMap();
    boolean editMode = false;
    RelativeLayout emptyView;

    public final void clearSelection() {
        this.selectedItems.clear();
    }

    public final void setEditMode(boolean editmode) {
        this.editMode = editmode;
        // Redraws every visible row so the check icons show or hide; the adapter exists only after
        // onCreateView.
        adapter.notifyDataSetChanged();
    }

    public final void deleteSelected() {//删除选中项后重新加载
        // With an empty selection no task runs, so nothing reloads.
        if (!this.selectedItems.isEmpty()) {
            new DeleteBookmarksTask(this, getActivity()).execute(new Void[0]);
        }
    }

    public final int getItemCount() {
        if (this.listView == null) {
            return 0;
        }
        // Counts the adapter's rows, so it stays 0 until a load has swapped in a cursor.
        return listView.getCount();
    }

    public final int getSelectedCount() {
        if (this.selectedItems == null) {
            return 0;
        }
        return selectedItems.size();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.bookmark_fragment, container, false);
        adapter = new BookmarkCursorAdapter(this, getActivity());
        listView = (ListView) rootView.findViewById(R.id.bookmark_list);
        listView.setAdapter(adapter);
        emptyView = (RelativeLayout) rootView.findViewById(R.id.no_bookmark);
        new LoadBookmarksTask(this, getActivity()).execute(new Void[0]);
        listView.setOnItemClickListener(new BookmarkItemClickListener(this));
        return rootView;
    }
}
