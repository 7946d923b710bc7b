package com.velvilix.videoplusbrowser.detector;

import android.widget.TextView;

import com.velvilix.videoplusbrowser.logging.AppConfig;

final class DownloadProgressListener implements ProgressCallback {
    private final ResultAdapter adapter;
    private final ResultViewHolder holder;

    DownloadProgressListener(ResultAdapter adapter, ResultViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public final void onProgress(long l) {
        TextView textView = holder.sizeView;
        int visibility = textView.getVisibility();
        String s = AppConfig.formatSize(l, 1);
        holder.sizeView.setText(s);
    }
}
