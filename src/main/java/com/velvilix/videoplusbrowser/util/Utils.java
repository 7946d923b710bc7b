/*
 * Stateless static helpers. normalizeUrl walks a URL one code point at a time and percent-encodes
 * whatever may not stand in a URI. getStorageInfo reports the free space of the download folder
 * given by AppConfig.
 */
package com.velvilix.videoplusbrowser.util;

import com.velvilix.videoplusbrowser.logging.AppConfig;

import java.io.File;
import java.nio.charset.StandardCharsets;

/**
 * Download helpers: URL clean-up for HttpGet and the free space of the download storage.
 */
public final class Utils {

    /** ASCII characters, besides letters and digits, that may stand as they are in a URI. */
    private static final String LEGAL = "-._~:/?@!$&'()*+,;=";

    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    /**
     * Free bytes of the download storage.
     */
    public static final class StorageInfo {
        public long availableSize;
    }

    private Utils() {
    }

    private static boolean isHex(char c) {
        return (c >= '0' && c <= '9') || (c >= 'a' && c <= 'f') || (c >= 'A' && c <= 'F');
    }

    /**
     * The trimmed URL with spaces and other characters illegal in a URI percent-encoded (UTF-8).
     * Existing %XX escapes and the scheme and host are left as they are, so an encoded URL is
     * unchanged.
     */
    public static String normalizeUrl(String url) {
        String s = url.trim();
        // Scheme and authority are kept; encoding starts at the path.
        int start = s.indexOf("://");
        start = start == -1 ? 0 : start + 3;
        // With no "://" the scan starts at index 0, so everything before the first '/', '?' or '#'
        // is copied unchanged.
        while (start < s.length() && "/?#".indexOf(s.charAt(start)) == -1) {
            start++;
        }
        StringBuilder sb = new StringBuilder(s.substring(0, start));
        boolean inFragment = false;
        int i = start;
        while (i < s.length()) {
            int cp = s.codePointAt(i);
            int len = Character.charCount(cp);
            char c = s.charAt(i);
            boolean keep;
            if (c == '%') {
                // A '%' is kept only when two hex digits follow it; "%zz" or a trailing '%'
                // becomes "%25".
                keep = i + 2 < s.length() && isHex(s.charAt(i + 1)) && isHex(s.charAt(i + 2));
            } else if (c == '#') {
                // Only the first '#' starts the fragment.
                keep = !inFragment;
                inFragment = true;
            } else {
                keep = cp < 128 && (Character.isLetterOrDigit(c) || LEGAL.indexOf(c) != -1);
            }
            if (keep) {
                sb.append(c);
            } else {
                // Other code points are written as their UTF-8 bytes, so "é" becomes "%C3%A9".
                // Masking with 0xF handles negative bytes. A surrogate pair is encoded whole,
                // because i advances by charCount.
                for (byte b : new String(Character.toChars(cp)).getBytes(StandardCharsets.UTF_8)) {
                    sb.append('%').append(HEX[(b >> 4) & 0xF]).append(HEX[b & 0xF]);
                }
            }
            i += len;
        }
        return sb.toString();
    }

    public static StorageInfo getStorageInfo() {
        StorageInfo info = new StorageInfo();
        info.availableSize = new File(AppConfig.getStoragePath()).getUsableSpace();
        return info;
    }
}
