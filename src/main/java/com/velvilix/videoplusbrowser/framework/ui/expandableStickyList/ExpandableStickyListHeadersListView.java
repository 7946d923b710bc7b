/*
 * Wraps a StickyHeaderAdapter so that every list row is a RowView holding the adapter's row view,
 * with the adapter's header view on top of the first row of each group. Collapse and expand first
 * update the set of collapsed header ids, then animate the group's rows now on screen through the
 * ViewAnimationExecutor. Rows bound later take their state from the set in getView. Header taps go
 * to the OnHeaderClickListener with the group's id, and item clicks are unwrapped to the adapter's
 * own view.
 */
package com.velvilix.videoplusbrowser.framework.ui.expandableStickyList;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.HashSet;
import java.util.Set;

/**
 * A list that shows the adapter's header view above the first row of each header id. A tap on a
 * header goes to the OnHeaderClickListener; the rows of a header's group can be collapsed and
 * expanded.
 */
public class ExpandableStickyListHeadersListView extends ListView {
    /**
     * The caller's adapter; HeaderListAdapter reads every count, id and view from it.
     */
    private StickyHeaderAdapter adapter;
    /**
     * Must be set before collapse or expand runs while rows of that group are on screen.
     */
    private ViewAnimationExecutor animExecutor;
    private OnHeaderClickListener headerClickListener;
    /**
     * Ids of collapsed groups; a group that is absent from the set is expanded.
     */
    private final Set<Long> collapsedHeaderIds = new HashSet<Long>();

    public ExpandableStickyListHeadersListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(StickyHeaderAdapter adapter) {
        this.adapter = adapter;
        // The list only ever gets the wrapper, so every child is a RowView, as the click wrapper
        // and animateGroup expect when they cast.
        super.setAdapter(new HeaderListAdapter());
    }

    public void setAnimExecutor(ViewAnimationExecutor animExecutor) {
        this.animExecutor = animExecutor;
    }

    public void setOnHeaderClickListener(OnHeaderClickListener listener) {
        this.headerClickListener = listener;
    }

    /**
     * The listener gets the adapter's own row view, not the view that wraps it with its header.
     */
    @Override
    public void setOnItemClickListener(final OnItemClickListener listener) {
        if (listener == null) {
            super.setOnItemClickListener(null);
            return;
        }
        super.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                listener.onItemClick(parent, ((RowView) view).item, position, id);
            }
        });
    }

    public boolean isHeaderCollapsed(long headerId) {
        return collapsedHeaderIds.contains(headerId);
    }

    public void collapse(long headerId) {
        collapsedHeaderIds.add(headerId);
        // The set changes before the animation, so a row rebound while it runs is already hidden.
        // Collapsing twice animates again but leaves the set unchanged.
        animateGroup(headerId, 1);
    }

    public void expand(long headerId) {
        collapsedHeaderIds.remove(headerId);
        animateGroup(headerId, 0);
    }

    // Rows on screen are animated; rows shown later get the group's state in getView.
    private void animateGroup(long headerId, int type) {
        for (int i = 0; i < getChildCount(); i++) {
            RowView row = (RowView) getChildAt(i);
            if (row.headerId == headerId) {
                // Type 1 hides and type 0 shows. The header is not passed, so it stays visible.
                animExecutor.executeAnimation(row.item, type);
            }
        }
    }

    /**
     * Wraps each row of the adapter in a RowView, with the header view above the first row of a
     * header id.
     */
    private final class HeaderListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return adapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return adapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return adapter.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return adapter.hasStableIds();
        }

        @Override
        public boolean areAllItemsEnabled() {
            return adapter.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return adapter.isEnabled(position);
        }

        // The list observes the adapter itself, so its notifyDataSetChanged reaches the list.
        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            adapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            adapter.unregisterDataSetObserver(observer);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row keeps its header and item views, which are handed back to the adapter
            // as convertView.
            RowView row = convertView == null ? new RowView(getContext()) : (RowView) convertView;
            row.headerId = adapter.getHeaderId(position);
            // A header shows where the id changes from the previous position. Ids 5, 5, 7 give
            // headers at positions 0 and 2, and position 1 hides any recycled header.
            if (position == 0 || adapter.getHeaderId(position - 1) != row.headerId) {
                row.setHeader(adapter.getHeaderView(position, row.header, row));
                row.header.setVisibility(VISIBLE);
            } else if (row.header != null) {
                row.header.setVisibility(GONE);
            }
            row.setItem(adapter.getView(position, row.item, row));
            // Visibility comes from the set on every bind, overriding whatever an earlier
            // animation left on a recycled view.
            row.item.setVisibility(collapsedHeaderIds.contains(row.headerId) ? GONE : VISIBLE);
            return row;
        }
    }

    /**
     * One list row: an optional header view above the adapter's row view.
     */
    private final class RowView extends LinearLayout {
        View header;
        View item;
        long headerId;

        RowView(Context context) {
            super(context);
            setOrientation(VERTICAL);
        }

        void setHeader(View view) {
            if (view != header) {
                if (header != null) {
                    removeView(header);
                }
                header = view;
                // Index 0 keeps the header above the item view.
                addView(view, 0);
                // The listener reads headerId at click time, so a recycled row reports the group
                // it now shows.
                view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (headerClickListener != null) {
                            headerClickListener.onHeaderClick(headerId);
                        }
                    }
                });
            }
        }

        void setItem(View view) {
            if (view != item) {
                if (item != null) {
                    removeView(item);
                }
                item = view;
                addView(view);
            }
        }
    }
}
