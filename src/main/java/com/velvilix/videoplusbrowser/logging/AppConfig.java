/*
 * Static helpers with no state besides constants. dpToPx reads the display density from the
 * LeoApplication singleton, so the application must exist before it is called. The storage helpers
 * all build on getStoragePath, which creates the download folder on first use. isUrl and formatUrl
 * share hasScheme, so they agree on what already has a scheme.
 */
package com.velvilix.videoplusbrowser.logging;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.webkit.MimeTypeMap;

import com.velvilix.videoplusbrowser.app.LeoApplication;

import java.io.File;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * App-wide helpers: sizes and units, URL checks, the download folder, the network and history
 * retention.
 */
public final class AppConfig {

    /**
     * Search templates, one %s each, indexed by AppSettings.getSearchUrlIndex(). Same order as the
     * engines in AddressBarView.initSearchData.
     */
    public static final String[] searchUrls = {
            "http://www.google.com/search?ie=UTF-8&tbm=vid&sourceid=navclient&gfns=1&q=%s",
            "http://www.bing.com/search?q=%s&qs=n&form=QBRE&sc=8-5&sp=-1&sk=&cvid=911556240ca744378983b1fe2ed63036",
            "https://search.yahoo.com/search;_ylt=AlrZ_ll5KH.ZcdOxIGl77PWbvZx4?p=%s&toggle=1&cop=mss&ei=UTF-8&fr=yfp-t-901&fp=1",
            "http://www.ask.com/web?q=%s&qsrc=0&o=0&l=dir&qo=homepageSearchBox"};

    private static final String[] SCHEMES = {"http:", "https:", "file:", "about:", "javascript:"};

    /** Any "name://" prefix also counts as a scheme. */
    private static final Pattern SCHEME_PATTERN = Pattern.compile("^[a-zA-Z][a-zA-Z0-9+.-]*://.*", Pattern.DOTALL);

    /** localhost, an IPv4 address or a dotted host name with a letter TLD, with an optional port. */
    private static final Pattern HOST_PATTERN = Pattern.compile(
            "^(localhost|(\\d{1,3}\\.){3}\\d{1,3}|([a-z0-9]([a-z0-9-]*[a-z0-9])?\\.)+[a-z]{2,})(:\\d+)?$",
            Pattern.CASE_INSENSITIVE);

    private static final String[] SIZE_UNITS = {"KB", "MB", "GB"};

    /** Folder under external storage where downloads are saved. */
    private static final String DOWNLOAD_FOLDER = "coobrowser" + File.separator + "download";

    /**
     * Seven days in milliseconds, 604,800,000, built as a long.
     */
    private static final long WEEK_MILLIS = 7L * 24 * 60 * 60 * 1000;

    private AppConfig() {
    }

    public static int dpToPx(int dp) {
        float density = LeoApplication.getInstance().getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel: 3 dp at density 2.75 gives
        // 8.25 + 0.5, so 8 px.
        return (int) (dp * density + 0.5f);
    }

    /**
     * Bytes below 1024 as whole bytes ("0B"), otherwise KB, MB or GB in steps of 1024 with the
     * given number of decimals ("1.5MB").
     */
    public static String formatSize(long bytes, int decimals) {
        if (bytes < 1024) {
            return bytes + "B";
        }
        double value = bytes / 1024.0;
        int unit = 0;
        // Units stop at GB, so 2^40 bytes with 2 decimals prints as 1024.00GB.
        while (value >= 1024 && unit < SIZE_UNITS.length - 1) {
            value /= 1024;
            unit++;
        }
        // Locale.US keeps the decimal separator a dot in every device language. For example,
        // 1572864 bytes with 1 decimal is 1536 KB, then 1.5, giving 1.5MB.
        return String.format(Locale.US, "%." + decimals + "f", value) + SIZE_UNITS[unit];
    }

    private static boolean hasScheme(String text) {
        String lower = text.toLowerCase(Locale.US);
        for (String scheme : SCHEMES) {
            if (lower.startsWith(scheme)) {
                return true;
            }
        }
        return SCHEME_PATTERN.matcher(text).matches();
    }

    /**
     * True for text with a scheme, or a host-like word without spaces ("example.com/a?b=c",
     * "localhost:8080"); false for plain words and text with spaces.
     */
    public static boolean isUrl(String text) {
        String s = text.trim();
        // The scheme check runs before the empty check; blank input has no scheme, reaches the
        // length test and gives false.
        if (hasScheme(s)) {
            return true;
        }
        if (s.length() == 0) {
            return false;
        }
        for (int i = 0; i < s.length(); i++) {
            if (Character.isWhitespace(s.charAt(i))) {
                return false;
            }
        }
        // Only the host part, before the first '/', '?' or '#', is matched: "example.com/a?b=c"
        // tests "example.com".
        int end = s.length();
        for (char c : new char[] {'/', '?', '#'}) {
            int index = s.indexOf(c);
            if (index != -1 && index < end) {
                end = index;
            }
        }
        return HOST_PATTERN.matcher(s.substring(0, end)).matches();
    }

    /**
     * The trimmed text, with "http://" in front when it has no scheme.
     */
    public static String formatUrl(String url) {
        String s = url.trim();
        if (hasScheme(s)) {
            return s;
        }
        return "http://" + s;
    }

    public static boolean hasStorage() {
        // True only when external storage is mounted for reading and writing; read-only media
        // report a different state.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * The download folder, made when missing; no trailing slash.
     */
    public static String getStoragePath() {
        File dir = new File(Environment.getExternalStorageDirectory(), DOWNLOAD_FOLDER);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    /**
     * The download folder with a trailing slash, so a file name can be appended.
     */
    public static String getStorageDir() {
        return getStoragePath() + File.separator;
    }

    /**
     * Same folder as getStorageDir(): page and detector downloads land together.
     */
    public static String getDownloadDir() {
        return getStorageDir();
    }

    /**
     * The total and the free bytes of the download storage.
     */
    public static StorageSpace getStorageInfo() {
        File dir = new File(getStoragePath());
        StorageSpace space = new StorageSpace();
        // File.getTotalSpace and getUsableSpace give 0 when the path does not exist.
        space.totalBytes = dir.getTotalSpace();
        space.availableBytes = dir.getUsableSpace();
        return space;
    }

    /**
     * Characters not allowed in a file name become '_'.
     */
    public static String sanitizeFileName(String name) {
        // Backslash, slash, colon, star, question mark, double quote, angle brackets, bar and
        // control characters 0-31 each become '_', so "a/b:c" gives "a_b_c".
        return name.replaceAll("[\\\\/:*?\"<>|\\x00-\\x1f]", "_");
    }

    /**
     * A file name from a video's title; "video" for an empty title.
     */
    public static String toFileName(String title) {
        // Null, empty and all-whitespace titles give "video"; any other title is trimmed before
        // sanitising.
        if (title == null || title.trim().length() == 0) {
            return "video";
        }
        return sanitizeFileName(title.trim());
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // No active network gives false, and so does a network that exists but is still
        // connecting.
        return info != null && info.isConnected();
    }

    public static boolean isMobileNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // Only the network type is checked, not whether the mobile network is connected.
        return info != null && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    /**
     * Opens the file with ACTION_VIEW and the MIME type of its extension (none when unknown).
     */
    public static void openFile(Context context, String path) {
        File file = new File(path);
        String name = file.getName();
        String mimeType = null;
        int dot = name.lastIndexOf('.');
        if (dot != -1) {
            // The extension after the last dot is lower-cased before the lookup, so "Clip.MP4"
            // looks up "mp4". No dot, or an unknown extension, leaves the type null.
            String ext = name.substring(dot + 1).toLowerCase(Locale.US);
            mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), mimeType);
        // startActivity throws ActivityNotFoundException when no app handles the intent.
        context.startActivity(intent);
    }

    /**
     * History older than this (one week before now) is trimmed.
     */
    public static long getHistoryExpiryTime() {
        return System.currentTimeMillis() - WEEK_MILLIS;
    }

    /**
     * Start of the history kept when a record is added; the same week as getHistoryExpiryTime().
     */
    public static long getHistoryCutoffTime() {
        return getHistoryExpiryTime();
    }
}
