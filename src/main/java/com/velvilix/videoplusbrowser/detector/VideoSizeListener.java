package com.velvilix.videoplusbrowser.detector;

import android.widget.TextView;

import com.velvilix.videoplusbrowser.logging.AppConfig;

final class VideoSizeListener implements ContentLengthCallback {
    private final ResultAdapter adapter;
    private final ResultViewHolder holder;

    VideoSizeListener(ResultAdapter adapter, ResultViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public final void onContentLength(long length) {
        TextView textView = holder.sizeView;
        int visibility = textView.getVisibility();
        String s = AppConfig.formatSize(length, 1);
        holder.sizeView.setText(s);
    }
}
