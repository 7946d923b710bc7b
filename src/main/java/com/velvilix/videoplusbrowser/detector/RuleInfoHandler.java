/*
 * Receives the remote rule hash and archive URL. When the hash differs from the stored one
 * (ignoring case), it downloads the archive into the app's external files directory as rule.zip.
 * RuleDownloadListener then installs the archive and stores the new hash.
 */
package com.velvilix.videoplusbrowser.detector;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.velvilix.videoplusbrowser.download.FileDownloader;

import java.io.File;

final class RuleInfoHandler implements VersionCallback {
    final Context context;

    RuleInfoHandler(Context context) {
        this.context = context;
    }

    @Override
    public final void onVersionLoaded(String currentHash, String downloadUrl) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this.context);
        // SniffManager resets this value when local rules fail to load, so the comparison below
        // then forces a new download.
        String localHash = preferences.getString("rule_hash", "");

        String tag = SniffManager.logTag;
        String remoteMessage = "OnGetRule_remoteHash:" + currentHash;
        String localMessage = "OnGetRule_localHash:" + localHash;

        if (!currentHash.equalsIgnoreCase(localHash)) {
            String updateMessage = "startUpdateItems:" + currentHash;

            File dir = this.context.getExternalFilesDir(null);
            // Without external storage there is nowhere to unpack rules, so the update waits for a
            // later check.
            if (dir != null) {
                RuleDownloadListener listener = new RuleDownloadListener(this.context, currentHash);
                FileDownloader wrapper = FileDownloader.create(downloadUrl, dir.getAbsolutePath(), "rule.zip");
                wrapper.setListener(listener);
                wrapper.start();
            }

        }
    }
}
