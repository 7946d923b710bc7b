/*
 * When the content length of a detected video arrives, writes it into the size label of the
 * ResultViewHolder given at construction. The length is formatted by AppConfig.formatSize with 1
 * as the second argument.
 */
package com.velvilix.videoplusbrowser.detector;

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
        int visibility = holder.sizeView.getVisibility();
        holder.sizeView.setText(AppConfig.formatSize(length, 1));
    }
}
