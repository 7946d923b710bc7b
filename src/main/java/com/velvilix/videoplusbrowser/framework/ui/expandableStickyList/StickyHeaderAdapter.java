/*
 * The list asks for a header view only where the header id differs from the previous position's,
 * passing that row's earlier header as convertView.
 */
package com.velvilix.videoplusbrowser.framework.ui.expandableStickyList;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

/**
 * A list adapter whose rows are grouped under headers; rows with the same header id form one group.
 */
public interface StickyHeaderAdapter extends ListAdapter {

    long getHeaderId(int position);

    View getHeaderView(int position, View convertView, ViewGroup parent);
}
