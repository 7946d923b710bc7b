/*
 * Drains AppLogger's queue to the log file. Each pass writes 20 entries once 20 or more are
 * queued, or the whole queue after a flush request. One last drain runs once stopped is set.
 */
package com.velvilix.videoplusbrowser.logging;

final class LogWriterThread extends Thread {

    @Override
    public final void run() {

        while (!AppLogger.stopped) {
            // The loop checks again at once, with no sleep between passes.
            if (AppLogger.queue.size() >= 20) {
                AppLogger.writeLog(20);
            } else if (AppLogger.flushRequested) {
                if (!AppLogger.queue.isEmpty()) {
                    AppLogger.writeLog(AppLogger.queue.size());
                }
            }
        }

        if (!AppLogger.queue.isEmpty()) {
            AppLogger.writeLog(AppLogger.queue.size());
        }
    }
}
