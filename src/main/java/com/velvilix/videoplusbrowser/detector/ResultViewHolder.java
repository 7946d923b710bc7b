/*
 * Caches a result row's child views so ResultAdapter can rebind recycled rows without searching
 * the layout again.
 */
package com.velvilix.videoplusbrowser.detector;

import android.widget.ImageButton;
import android.widget.TextView;

public final class ResultViewHolder {
    public TextView infoView;
    public TextView sizeView;
    public ImageButton downloadButton;

    final ResultAdapter adapter;

    public ResultViewHolder(ResultAdapter adapter) {
        this.adapter = adapter;
    }
}
