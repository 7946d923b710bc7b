/*
 * Shows browsing history as an expandable list with sticky group headers and tracks rows chosen in
 * edit mode. onCreateView builds the adapter, hooks up the expand, header, item and clear-all
 * listeners, and starts LoadHistoryTask. deleteSelected starts DeleteSelectedTask. The activity
 * switches mode and selection through setEditMode and clearSelection, while the listeners read
 * editMode and selectedItems directly.
 */
package com.velvilix.videoplusbrowser.bookmarkHistory;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.velvilix.videoplusbrowser.R;
import com.velvilix.videoplusbrowser.dialog.AlarmDialog;
import com.velvilix.videoplusbrowser.framework.ui.expandableStickyList.ExpandableStickyListHeadersListView;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

public final class HistoryFragment extends Fragment {
    HistoryAdapter adapter;
    ExpandableStickyListHeadersListView listView;
    /**
     * Maps a row's Long id to its url text; HistoryItemClickListener puts Long keys here.
     */
    Map selectedItems = new HashMap();
    boolean editMode = false;
    /**
     * Weak keys let an entry drop once nothing else refers to its key.
     */
    WeakHashMap cachedHeights = new WeakHashMap();
    RelativeLayout emptyView;
    RelativeLayout clearAllButton;
    AlarmDialog confirmDialog;

    public final void clearSelection() {//删除选择
        this.selectedItems.clear();
    }

    public final void setEditMode(boolean editmode) {//设置模式
        this.editMode = editmode;
        // The adapter exists only after onCreateView, so this must not run earlier.
        adapter.notifyDataSetChanged();
    }

    public final void deleteSelected() {//删除选中项后重新加载
        // Nothing runs with an empty selection.
        if (!this.selectedItems.isEmpty()) {
            new DeleteSelectedTask(this, getActivity()).execute(new Void[0]);
        }
    }
    
    
    public final int getItemCount() {
        if (this.listView == null) {
            return 0;
        }
        // Counts the rows in the list; it is 0 before the view exists.
        return listView.getCount();
    }
    
    public final int getSelectedCount() {
        if (this.selectedItems == null) {
            return 0;
        }
        return selectedItems.size();
    }
    
    @Override
    public final View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.history_fragment, container, false);
        adapter = new HistoryAdapter(this, getActivity());  //设置适配器
        listView = (ExpandableStickyListHeadersListView) rootView.findViewById(R.id.history_list);
        
        listView.setAdapter(adapter);
        listView.setAnimExecutor(new ExpandToggleListener(this));
        // A header tap toggles its group between expanded and collapsed.
        listView.setOnHeaderClickListener(new HistoryHeaderClickListener(this));
        emptyView = (RelativeLayout) rootView.findViewById(R.id.no_history);
        new LoadHistoryTask(this, getActivity()).execute(new Void[0]);
        listView.setOnItemClickListener(new HistoryItemClickListener(this));
        clearAllButton = (RelativeLayout) rootView.findViewById(R.id.clear_all);
        clearAllButton.setOnClickListener(new ClearHistoryClickListener(this));
        return rootView;
    }
}
