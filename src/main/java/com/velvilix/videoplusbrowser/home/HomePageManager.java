/*
 * Singleton that chooses the URL the home web view loads and keeps a downloaded homepage package
 * current. On creation it asks DetectorManager for the latest version. onVersionLoaded compares
 * the reported hash with the one saved in preferences; when they differ, it downloads the zip, and
 * HomeDownloadListener unpacks it into the homepage directory. getUrl prefers that unpacked
 * index.html and otherwise falls back to the copy bundled in assets.
 */
package com.velvilix.videoplusbrowser.home;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.velvilix.videoplusbrowser.detector.DetectorManager;
import com.velvilix.videoplusbrowser.detector.VersionCallback;
import com.velvilix.videoplusbrowser.download.FileDownloader;

import java.io.File;

public final class HomePageManager implements VersionCallback {
	static String homeDirName = "homepage";
	private static String zipFileName = "p.zip";
	private static String indexFileName = "index.html";
	private static HomePageManager instance = null;
	private String currentUrl = null;
	private String localPath = null;
	private String localFileUrl = null;
	private String assetUrl = null;
	Context context;

	private HomePageManager(Context context) {
		this.context = context;
		this.localPath = this.context.getExternalFilesDir(null) + "/"
				+ homeDirName + "/" + indexFileName;
		this.localFileUrl = "file://" + this.localPath;
		this.assetUrl = "file:///android_asset/homepage/"
				+ indexFileName;
		DetectorManager.getInstance().fetchVersion(this);
	}

	public static HomePageManager getInstance(Context context) {
		// Not synchronized. The Context from the first call is kept in the static instance and
		// used for all later calls.
		if (instance == null) {
			instance = new HomePageManager(context);
		}
		return instance;
	}

	public final String getUrl() {
		// The choice is cached, so a newly unpacked package is used only after reset() clears it.
		if (currentUrl == null) {
			if (new File(localPath).exists()) {
				currentUrl = localFileUrl;
			} else {
				currentUrl = assetUrl;
			}
		}
		return currentUrl;
	}

	@Override
	public final void onVersionLoaded(String hash, String url) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		String localHash = prefs.getString("homepage_hash", "");
		// The comparison ignores case. When external storage is unavailable, the update is
		// skipped.
		if (!hash.equalsIgnoreCase(localHash)) {
			File storage = context.getExternalFilesDir(null);
			if (storage != null) {
				FileDownloader downloader = FileDownloader.create(url,
						storage.getAbsolutePath(), zipFileName);
				downloader.setListener(new HomeDownloadListener(this, hash));
				downloader.start();
			}
		}
	}

	public final void reset() {
		currentUrl = null;
	}

	public final boolean isHomePageUrl(String url) {
		return url.equals(localFileUrl) || url.equals(assetUrl);
	}

	public static boolean isHomePageUrlSegment(String seg) {
		return seg.contains(indexFileName);
	}

	public final static void deleteRecursively(File file) {
		if (file.isFile()) {
			file.delete();
		} else if (file.isDirectory()) {
			File[] children = file.listFiles();
			// An empty or unlistable directory is deleted directly. Otherwise its children are
			// deleted first, because a directory must be empty before it can be deleted.
			if (children == null || children.length == 0) {
				file.delete();
				return;
			}
			for (File child : children) {
				deleteRecursively(child);
			}
			file.delete();
		}
	}
}
