/*
 * Binds bookmark rows from a database cursor into list items for BookmarkFragment. newView
 * inflates a row and caches its child views in a ViewHolder stored as the row's tag. bindView then
 * fills that holder from the current cursor row and reads the fragment's editMode and
 * selectedItems to show the check icon as chosen, unchosen or hidden.
 */
package com.velvilix.videoplusbrowser.bookmarkHistory;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvilix.videoplusbrowser.R;

final class BookmarkCursorAdapter extends CursorAdapter {
    final BookmarkFragment fragment;

    public BookmarkCursorAdapter(BookmarkFragment fragment, Context context) {
        // Starts with no cursor and no auto-requery, so rows appear only after a load or delete
        // task calls swapCursor.
        super(context, null, false);
        this.fragment = fragment;
    }

    @Override
    public final void bindView(View convertview, Context context, Cursor cursor) {
        try {
            ViewHolder holder = (ViewHolder) convertview.getTag();
            Integer id = cursor.getInt(cursor.getColumnIndex("_id"));
            String title = cursor.getString(cursor.getColumnIndex("title"));
            String url = cursor.getString(cursor.getColumnIndex("url"));
            holder.titleView.setText(title);
            holder.urlView.setText(url);
            // The row id is kept on the url view so the click listener can key selectedItems by
            // the same Integer checked below.
            holder.urlView.setTag(id);
            if (this.fragment.editMode) {
                if (fragment.selectedItems.containsKey(id)) {
                    holder.checkBox.setImageResource(R.drawable.pic_choose_active);
                } else {
                    holder.checkBox.setImageResource(R.drawable.pic_choose_normal);
                }
                holder.checkBox.setVisibility(View.VISIBLE);
            } else {
                holder.checkBox.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            // Any exception while binding is only logged, so the row keeps whatever the recycled
            // view last showed.
            e.printStackTrace();
        }
    }

    @Override
    public final View newView(Context context, Cursor cursor, ViewGroup parent) {
        // attachToRoot is false because the ListView adds the row itself; passing the parent still
        // lets the layout's params apply.
        View convertview = LayoutInflater.from(parent.getContext()).inflate(R.layout.bookmark_history_item, parent, false);
        ViewHolder holder = new ViewHolder(fragment, (byte) 0);
        convertview.setTag(holder);
        holder.icon = (ImageView) convertview.findViewById(R.id.url_icon);
        holder.titleView = (TextView) convertview.findViewById(R.id.bookmark_title);
        holder.urlView = (TextView) convertview.findViewById(R.id.bookmark_url);
        holder.checkBox = (ImageView) convertview.findViewById(R.id.selsect_button);
        return convertview;
    }
}
