/*
 * Installs a downloaded rule archive. onDownloadFinished empties the rule directory and unzips the
 * archive into it. On the COMPLETED state, onStateChanged deletes the archive and reloads rules,
 * saving the new hash only if loading succeeds. Rules are read back from the directory, so the
 * unzip must already be done when COMPLETED is handled.
 */
package com.velvilix.videoplusbrowser.detector;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.velvilix.videoplusbrowser.download.FileDownloadListener;
import com.velvilix.videoplusbrowser.download.DownloadState;
import com.velvilix.videoplusbrowser.download.FileDownloader;
import com.velvilix.videoplusbrowser.logging.ZipUtils;

import java.io.File;
import java.io.IOException;

final class RuleDownloadListener implements FileDownloadListener {
    /**
     * Hash of the archive being installed. It is stored only after its rules load.
     */
    final String ruleHash;
    private final Context context;

    RuleDownloadListener(Context context, String ruleHash) {
        this.context = context;
        this.ruleHash = ruleHash;
    }

    @Override
    public final void onStateChanged(FileDownloader fileDownloader) {
        DownloadState state = fileDownloader.getState();
        if (state.equals(DownloadState.COMPLETED)) {
            String tag = SniffManager.logTag;

            File file = new File(fileDownloader.getPath());
            // The archive is removed once its state is COMPLETED, whatever loadRules later
            // returns.
            file.delete();

            // A failed load leaves the old hash in place, so the next version check sees a
            // mismatch and downloads again.
            if (SniffManager.loadRules(this.context)) {
                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this.context);
                preferences.edit().putString("rule_hash", ruleHash).commit();
            }
        }
    }

    @Override
    public void onDownloadStarted(FileDownloader fileDownloader) {

    }

    @Override
    public final void onDownloadFinished(FileDownloader fileDownloader) {
        try {
            String tag = SniffManager.logTag;
            // The same directory that getRuleDir names. Clearing it drops files from an older rule
            // set that the new archive lacks.
            File dir = new File(context.getExternalFilesDir(null), "/r/");
            SniffManager.deleteRecursively(dir);
            ZipUtils.unzip(new File(fileDownloader.getPath()), SniffManager.getRuleDir(this.context));
        } catch (IOException e) {
            // An unzip failure is only logged; whether rules load afterwards depends on what was
            // extracted.
            e.printStackTrace();
        }
    }
}
