/*
 * Starts a download for one detected video row. The target file is the app download directory
 * joined with a name derived from the video title, and the row's referer is passed along.
 */
package com.velvilix.videoplusbrowser.detector;

import android.view.View;
import android.widget.Toast;

import com.velvilix.videoplusbrowser.R;
import com.velvilix.videoplusbrowser.download.DownloadManager;
import com.velvilix.videoplusbrowser.logging.AppConfig;

final class DownloadClickListener implements View.OnClickListener {
    private final DetectorHolder item;
    private final ResultAdapter adapter;

    DownloadClickListener(ResultAdapter adapter, DetectorHolder item) {
        this.adapter = adapter;
        this.item = item;
    }

    @Override
    public final void onClick(View view) {
        DownloadManager manager = DownloadManager.getInstance(adapter.activity);
        String url = this.item.url;
        String s = AppConfig.getDownloadDir();
        String name = AppConfig.toFileName(this.item.title);
        // Plain concatenation, so the directory string must already end with a separator.
        String file = s + name;
        String referer = this.item.referer;

        // A toast appears only when createTask reports success; a rejected task gives no feedback.
        if (manager.createTask(url, file, referer)) {
            Toast.makeText(adapter.activity, R.string.task_created, Toast.LENGTH_SHORT).show();
        }
    }
}
