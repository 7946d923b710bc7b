/*
 * Debug logging controlled by CloudPushHelper.debugLevel: any value above 0 writes through Log.d,
 * and levels are not told apart beyond that.
 */
package com.leo.push.utils;

import android.util.Log;

import com.leo.push.CloudPushHelper;

public final class Logger {

    public static void log(String tag, String msg) {
        if (CloudPushHelper.debugLevel > 0) {
            Log.d(tag, msg);
        }
    }
}
