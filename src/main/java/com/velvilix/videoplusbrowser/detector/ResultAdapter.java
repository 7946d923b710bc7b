package com.velvilix.videoplusbrowser.detector;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.velvilix.videoplusbrowser.R;

import java.util.List;

final class ResultAdapter extends BaseAdapter {
    final DetectorActivity activity;

    private ResultAdapter(DetectorActivity activity) {
        this.activity = activity;
    }

    ResultAdapter(DetectorActivity activity, byte b) {
        this(activity);
    }

    @Override
    public final long getItemId(int i) {
        return 0L;
    }

    @Override
    public final int getCount() {
        List values = activity.items;
        return values.size();
    }

    @Override
    public final Object getItem(int i) {
        return null;
    }

    @Override
    public final View getView(final int position, View view, ViewGroup viewGroup) {
        ResultViewHolder holder;
        List values = activity.items;
        final DetectorHolder item = (DetectorHolder) values.get(position);

        if (view == null) {
            holder = new ResultViewHolder(this);
            LayoutInflater inflater = LayoutInflater.from(activity);
            int layout_id = R.layout.list_item_detector_result;
            view = inflater.inflate(layout_id, viewGroup, false);

            int id = R.id.video_info;
            holder.infoView = (TextView) view.findViewById(id);
            id = R.id.video_size;
            holder.sizeView = (TextView) view.findViewById(id);
            id = R.id.download_button;
            holder.downloadButton = (ImageButton) view.findViewById(id);
            view.setTag(holder);
        } else {
            Object t = view.getTag();
            holder = (ResultViewHolder) t;
        }

        // a recycled row is bound anew: its size comes from this item's task
        holder.sizeView.setText("");
        DetectorManager detectorManagerInstance = DetectorManager.getInstance();
        ContentLengthTask task = new ContentLengthTask(detectorManagerInstance);
        task.url = item.url;
        task.referer = item.referer;
        ContentLengthCallback callback = new VideoSizeListener(this, holder);
        task.listener = callback;
        task.execute();
        holder.infoView.setText(item.mimeType);
        holder.downloadButton.setOnClickListener(new DownloadClickListener(this, item));

        return view;
    }
}
