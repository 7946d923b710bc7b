/*
 * Handles a homepage package download started by HomePageManager. When the download finishes, it
 * replaces the homepage directory under the external files dir with the contents of the downloaded
 * zip. When the downloader reports COMPLETED, it deletes the zip and saves the package hash.
 * HomePageManager later compares against that hash and skips downloading the same version again.
 */
package com.velvilix.videoplusbrowser.home;

import android.preference.PreferenceManager;

import com.velvilix.videoplusbrowser.download.FileDownloadListener;
import com.velvilix.videoplusbrowser.download.DownloadState;
import com.velvilix.videoplusbrowser.download.FileDownloader;
import com.velvilix.videoplusbrowser.logging.ZipUtils;

import java.io.File;
import java.io.IOException;

final class HomeDownloadListener implements FileDownloadListener {
    final HomePageManager homePageManager;
    final String hash;

    HomeDownloadListener(HomePageManager homePageManager, String hash) {
        this.homePageManager = homePageManager;
        this.hash = hash;
    }

    @Override
    public final void onDownloadStarted(FileDownloader downloader) {}

    @Override
    public final void onDownloadFinished(FileDownloader downloader) {
        // The old directory is removed before unzipping, so files missing from the new package do
        // not survive. An IOException is only logged and can leave the directory missing or partly
        // extracted.
        try {
            HomePageManager.deleteRecursively(new File(homePageManager.context.getExternalFilesDir(null), HomePageManager.homeDirName));
            ZipUtils.unzip(new File(downloader.getPath()), homePageManager.context.getExternalFilesDir(null) + "/" + HomePageManager.homeDirName);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void onStateChanged(FileDownloader downloader) {
        if (downloader.getState().equals(DownloadState.COMPLETED)) {
            (new File(downloader.getPath())).delete();
            //保存本地文件hash
            PreferenceManager.getDefaultSharedPreferences(homePageManager.context).edit().putString("homepage_hash", hash).commit();
        }
    }
}
