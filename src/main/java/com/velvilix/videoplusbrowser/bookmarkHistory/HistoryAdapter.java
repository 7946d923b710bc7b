/*
 * Feeds history entries to a list with sticky day headers and section indexing. setItems replaces
 * the entries and records where each new calendar day starts, which getPositionForSection and
 * getSectionForPosition search. getHeaderId sorts each entry into today, yesterday or older, and
 * that value indexes the history_header string array used for header text. In edit mode getView
 * shows a selection mark on each row, checked when the row's id is in the fragment's
 * selectedItems.
 */
package com.velvilix.videoplusbrowser.bookmarkHistory;

import android.content.Context;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.velvilix.videoplusbrowser.R;
import com.velvilix.videoplusbrowser.framework.ui.expandableStickyList.StickyHeaderAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

final class HistoryAdapter extends BaseAdapter implements SectionIndexer, StickyHeaderAdapter {
    final HistoryFragment fragment;
    /**
     * Entries are expected in the order the history query returns, newest _id first, so rows from
     * the same day sit next to each other.
     */
    private ArrayList items;
    private String[] headers;
    private LayoutInflater inflater;
    private Context context;
    private SimpleDateFormat dateFormat;
    private Date today;
    private long dayMillis;
    /**
     * Start index of each run of entries sharing the same yyyy.MM.dd day; it is null until
     * setItems has been called.
     */
    private ArrayList sectionStarts;

    public HistoryAdapter(HistoryFragment fragment, Context context) {
        this.fragment = fragment;
        this.dateFormat = new SimpleDateFormat("yyyy.MM.dd");
        // Captured once, so today and yesterday are judged against the day the adapter was
        // created, not the current day.
        this.today = new Date(System.currentTimeMillis());
        this.dayMillis = DateUtils.DAY_IN_MILLIS;
        this.items = new ArrayList();
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.headers = context.getResources().getStringArray(R.array.history_header);
    }

    @Override
    public final int getCount() {
        return this.items.size();
    }

    @Override
    public final Object getItem(int position) {
        return this.items.get(position);
    }

    @Override
    public final long getItemId(int position) {
        // Row ids are list positions; the database id travels in the url view's tag instead.
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        ItemHolder itemHolder = null;
        // A new row view gets an ItemHolder with its child views looked up once; recycled rows
        // reuse the holder from their tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(this.context).inflate(R.layout.bookmark_history_item, parent, false);
            itemHolder = new ItemHolder(fragment, (byte) 0);
            convertView.setTag(itemHolder);
            itemHolder.iconView = (ImageView) convertView
                    .findViewById(R.id.url_icon);
            itemHolder.titleView = (TextView) convertView
                    .findViewById(R.id.bookmark_title);
            itemHolder.urlView = (TextView) convertView
                    .findViewById(R.id.bookmark_url);
            itemHolder.selectView = (ImageView) convertView
                    .findViewById(R.id.selsect_button);
        } else {
            itemHolder = (ItemHolder) convertView.getTag();
        }

        BookmarkEntry entry = (BookmarkEntry) this.items.get(position);
        itemHolder.titleView.setText(entry.getTitle());
        itemHolder.urlView.setText(entry.getUrl());
        // Storing the entry id on the url view lets other code read which history row was tapped.
        itemHolder.urlView.setTag(Long.valueOf(entry.getId()));
        // Outside edit mode the selection mark is hidden entirely.
        if (this.fragment.editMode) {
            if (this.fragment.selectedItems.containsKey(entry.getId())) {
                itemHolder.selectView.setImageResource(R.drawable.pic_choose_active);
            } else {
                itemHolder.selectView.setImageResource(R.drawable.pic_choose_normal);
            }

            itemHolder.selectView.setVisibility(View.VISIBLE);
        } else {
            itemHolder.selectView.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * For example, entries dated A, A, B, B, B, C give starts [0, 2, 5]; an empty list gives an
     * empty starts list.
     */
    public final void setItems(ArrayList entries) {
        this.items = entries;
        ArrayList starts = new ArrayList();
        if (this.items.size() > 0) {
            Date date = new Date(((BookmarkEntry) this.items.get(0)).getMarkDate());
            String previousDay = this.dateFormat.format(date).toString();
            starts.add(Integer.valueOf(0));
            int size = this.items.size();

            for (int index = 1; index < size; ++index) {
                date = new Date(((BookmarkEntry) this.items.get(index)).getMarkDate());
                String day = this.dateFormat.format(date).toString();
                if (!day.equals(previousDay)) {
                    starts.add(Integer.valueOf(index));
                }
                previousDay = day;
            }
        }

        this.sectionStarts = starts;
    }

    // 0 when the entry has today's date, 1 for the day before, 2 otherwise
    @Override
    public final long getHeaderId(int position) {
        // Both dates are compared as yyyy.MM.dd strings, so the time of day does not matter.
        String day = this.dateFormat.format(new Date(((BookmarkEntry) this.items.get(position)).getMarkDate()));
        Calendar yesterday = Calendar.getInstance();
        yesterday.setTime(this.today);
        yesterday.add(Calendar.DATE, -1);
        return day.equals(this.dateFormat.format(this.today)) ? 0L :
                day.equals(this.dateFormat.format(yesterday.getTime())) ? 1L : 2L;
    }

    @Override
    public final View getHeaderView(int position, View convertView, ViewGroup parent) {
        HeaderHolder headerHolder = null;
        if (convertView == null) {
            headerHolder = new HeaderHolder(fragment);
            convertView = this.inflater.inflate(R.layout.stickylist_header, parent, false);
            headerHolder.headerText = (TextView) convertView.findViewById(R.id.text1);
            convertView.setTag(headerHolder);
        } else {
            headerHolder = (HeaderHolder) convertView.getTag();
        }

        // The header id 0, 1 or 2 is the array index, so the history_header array needs at least
        // three strings.
        String text = this.headers[(int) this.getHeaderId(position)];
        headerHolder.headerText.setText(text);
        return convertView;
    }

    @Override
    public final int getPositionForSection(int section) {
        // An out-of-range section is clamped: with starts [0, 2, 5], section 7 maps to position 5
        // and section -1 maps to position 0.
        if (this.sectionStarts.size() != 0) {
            if (section >= this.sectionStarts.size()) {
                section = this.sectionStarts.size() - 1;
            } else if (section < 0) {
                section = 0;
            }

            return ((Number) this.sectionStarts.get(section)).intValue();
        } else {
            return 0;
        }
    }

    @Override
    public final int getSectionForPosition(int position) {
        // Returns the section before the first start that lies beyond the position: with starts
        // [0, 2, 5], position 3 is below 5 at index 2, so section 1.
        for (int section = 0; section < this.sectionStarts.size(); ++section) {
            if (position < ((Number) this.sectionStarts.get(section)).intValue()) {
                return section - 1;
            }
        }

        // Positions at or after the last start fall in the last section; with no starts this gives
        // -1.
        return this.sectionStarts.size() - 1;
    }

    @Override
    public final Object[] getSections() {
        return this.headers;
    }
}
