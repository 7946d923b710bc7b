/*
 * Feeds the result dialog's list from the activity's items, one row per detected video. Each row
 * shows the video's info text, a size filled in asynchronously, and a download button. Rows are
 * recycled through a ResultViewHolder kept in the view tag.
 */
package com.velvilix.videoplusbrowser.detector;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.velvilix.videoplusbrowser.R;

final class ResultAdapter extends BaseAdapter {
    final DetectorActivity activity;

    private ResultAdapter(DetectorActivity activity) {
        this.activity = activity;
    }

    ResultAdapter(DetectorActivity activity, byte b) {
        this(activity);
    }

    /**
     * Ids and items are not used by the list. getView looks rows up in activity.items by position.
     */
    @Override
    public final long getItemId(int i) {
        return 0L;
    }

    @Override
    public final int getCount() {
        // Reads the live list, so it reflects whatever onResume last parsed.
        return activity.items.size();
    }

    @Override
    public final Object getItem(int i) {
        return null;
    }

    @Override
    public final View getView(final int position, View view, ViewGroup viewGroup) {
        ResultViewHolder holder;
        final DetectorHolder item = (DetectorHolder) activity.items.get(position);

        // Only a fresh row is inflated and has its child views looked up; a recycled row reuses
        // the holder from its tag.
        if (view == null) {
            holder = new ResultViewHolder(this);
            LayoutInflater inflater = LayoutInflater.from(activity);
            view = inflater.inflate(R.layout.list_item_detector_result, viewGroup, false);

            holder.infoView = (TextView) view.findViewById(R.id.video_info);
            holder.sizeView = (TextView) view.findViewById(R.id.video_size);
            holder.downloadButton = (ImageButton) view.findViewById(R.id.download_button);
            view.setTag(holder);
        } else {
            holder = (ResultViewHolder) view.getTag();
        }

        // a recycled row is bound anew: its size comes from this item's task
        holder.sizeView.setText("");
        // A new size request runs every time a row is bound, including while scrolling.
        // VideoSizeListener gets the holder to write the result into.
        ContentLengthTask task = new ContentLengthTask(DetectorManager.getInstance());
        task.url = item.url;
        task.referer = item.referer;
        task.listener = new VideoSizeListener(this, holder);
        task.execute();
        holder.infoView.setText(item.mimeType);
        // The listener is replaced on each bind so that a recycled button downloads the item now
        // shown.
        holder.downloadButton.setOnClickListener(new DownloadClickListener(this, item));

        return view;
    }
}
