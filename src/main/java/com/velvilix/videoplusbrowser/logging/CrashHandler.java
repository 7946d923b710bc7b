/*
 * On an uncaught exception, logs an ERROR entry tagged Crash with the app info and stack trace and
 * asks the writer to flush. It then passes the exception to the handler that was the default
 * before AppLogger installed this one.
 */
package com.velvilix.videoplusbrowser.logging;

import android.util.Log;

final class CrashHandler implements Thread.UncaughtExceptionHandler {

    final Thread.UncaughtExceptionHandler defaultHandler;

    CrashHandler(Thread.UncaughtExceptionHandler defaultHandler) {
        this.defaultHandler = defaultHandler;
    }

    @Override
    public final void uncaughtException(Thread thread,
            Throwable throwable) {
        AppLogger.log(Log.ERROR, "Crash", AppLogger.getAppInfo(), throwable);
        //flush log to file
        AppLogger.requestFlush();

        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, throwable);
        }
    }
}
