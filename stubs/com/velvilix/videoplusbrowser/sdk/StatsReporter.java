// Stand-in for the analytics service the app reports to: it logs each event and sends nothing.
package com.velvilix.videoplusbrowser.sdk;

import android.content.Context;

import com.velvilix.videoplusbrowser.logging.AppLogger;

public final class StatsReporter {

    private static final String TAG = "StatsReporter";

    private StatsReporter() {
    }

    public static void init(Context context) {
        AppLogger.info(TAG, "init");
    }

    public static void report(Context context, int count, String key, String value) {
        AppLogger.info(TAG, "report " + key + "=" + value + " (" + count + ")");
    }

    public static void reportEvent(Context context, int count, String key, String value) {
        AppLogger.info(TAG, "reportEvent " + key + "=" + value + " (" + count + ")");
    }

    public static void onEvent(Context context, int count, String key, String value) {
        AppLogger.info(TAG, "onEvent " + key + "=" + value + " (" + count + ")");
    }
}
