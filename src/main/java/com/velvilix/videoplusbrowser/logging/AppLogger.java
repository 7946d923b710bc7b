/*
 * Collects log messages in an in-memory queue, and a background LogWriterThread appends them to a
 * text file on external storage. log filters by level, joins the message with any stack trace and
 * queues a LogEntry. writeLog takes up to a given count and writes one formatted line per entry.
 * When BrowserConfig.enabled is set, the static initializer starts the writer and installs
 * CrashHandler. requestFlush asks the writer to drain everything instead of waiting for a batch of
 * 20, and setContext must be called before getAppInfo can return anything.
 */
package com.velvilix.videoplusbrowser.logging;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.util.Log;

import com.velvilix.videoplusbrowser.app.BrowserConfig;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.sql.Timestamp;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public final class AppLogger {

    /**
     * Checked by the static initializer and by log; entries are queued only while it is true.
     */
    public static boolean enabled = true;

    /**
     * Lowest level that passes the filter in log; with the default ERROR, only ERROR calls are
     * queued.
     */
    public static int logLevel = Log.ERROR;

    public static boolean catchCrashes = true;

    /**
     * Unbounded queue: log puts into it, and the writer thread takes from it through writeLog.
     */
    static BlockingQueue queue;

    static boolean stopped;

    static boolean flushRequested;

    /**
     * Held weakly, so it does not keep the context alive; getAppInfo returns null once it is
     * cleared.
     */
    private static WeakReference contextRef;

    /**
     * Shared by every log call; log is synchronized, so two calls cannot interleave their text in
     * it.
     */
    private static final StringBuilder buffer;

    /**
     * Shared and reset before each written line, so the file shows the write time, not the time
     * the entry was logged.
     */
    static final Timestamp timestamp;

    /**
     * Created lazily by writeLog and reused on later calls.
     */
    static File logFile;

    static {
        queue = new LinkedBlockingQueue();
        stopped = false;
        flushRequested = false;
        buffer = new StringBuilder();
        timestamp = new Timestamp(System.currentTimeMillis());

        if (BrowserConfig.enabled && enabled) {
            (new LogWriterThread()).start();
        }

        // The previous default handler is wrapped, so it still runs after the crash is logged.
        if (BrowserConfig.enabled && catchCrashes) {
            Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(Thread.getDefaultUncaughtExceptionHandler()));
        }
    }

    /**
     * Keeps the application context (weakly) for getAppInfo.
     */
    public static void setContext(Context context) {
        contextRef = new WeakReference(context);
    }

    public static String getAppInfo() {
        String info = null;

        // Returns null when no context was set or the context has been collected.
        if (contextRef == null) {
            return info;
        }

        Context context = (Context) contextRef.get();

        if (context == null) {
            return info;
        }

        PackageManager pm = context.getPackageManager();

        try {
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            StringBuilder sb = new StringBuilder();
            // Produces text such as "a.b\t(versionName:1.0)\t(versionCode:3)".
            sb.append(pi.packageName).append("\t(versionName:" + pi.versionName + ")").append("\t(versionCode:" + pi.versionCode + ")");
            info = sb.toString();
        } catch (PackageManager.NameNotFoundException nnfex) {
            // A missing package leaves info null.
            nnfex.printStackTrace();
        }

        return info;
    }

    /**
     * Called only by LogWriterThread; maxCount bounds how many entries one call removes.
     */
    static void writeLog(final int maxCount) {

        // When external storage is not mounted, nothing is written and the entries stay queued for
        // a later pass.
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return;
        }

        try {
            if (logFile == null) {
                // The directory is coobrowser under the external storage root; mkdir creates only
                // that one level.
                File logDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "coobrowser");
                if (!logDir.exists()) {
                    logDir.mkdir();
                }
                logFile = new File(logDir.getAbsolutePath() + File.separator + "log.txt");
            }

            if (!logFile.exists()) {
                logFile.createNewFile();
            }

        } catch (IOException ex) {
            ex.printStackTrace();
            // If the file cannot be created, no entry is taken and all stay queued.
            return;
        }

        BufferedWriter bw = null;

        try {
            // The second argument opens the file in append mode, so each batch adds to the
            // existing file.
            bw = new BufferedWriter(new FileWriter(logFile, true));

            // The count is fixed first, so the loop takes only entries already present and take
            // does not wait. Entries that arrive meanwhile wait for the next call.
            int writeCount = Math.min(queue.size(), maxCount);

            for (int i = 0; i < writeCount; i++) {
                final LogEntry entry = (LogEntry) queue.take();

                final StringBuilder line = new StringBuilder();

                // A level outside the five cases is written as V.
                String levelStr = "V";

                switch (entry.level) {

                    case Log.VERBOSE:
                        levelStr = "V";
                        break;

                    case Log.DEBUG:
                        levelStr = "D";
                        break;

                    case Log.INFO:
                        levelStr = "I";
                        break;

                    case Log.WARN:
                        levelStr = "W";
                        break;

                    case Log.ERROR:
                        levelStr = "E";
                        break;
                }

                timestamp.setTime(System.currentTimeMillis());

                // For example, one entry is written as "E\t<time> (Crash)\t<message>".
                line.append(levelStr).append("\t").append(timestamp.toString()).append(" (").append(entry.tag).append(")").append("\t").append(entry.message);
                bw.append(line.toString());
                bw.newLine();
            }
        } catch (IOException ioex) {
            // Entries already taken in this batch are not put back when a write fails.
            ioex.printStackTrace();
        } catch (InterruptedException iex) {
            iex.printStackTrace();
        } finally {
            try {
                if (bw != null) {
                    bw.close();
                }
            } catch (IOException e) {
                //ignore
            }
        }
    }

    public static synchronized void log(int level, String tag, String message, Throwable throwable) {
        String logStr = null;

        // Example: with logLevel at ERROR (6), an INFO call (4) fails 4 >= 6 and is dropped.
        boolean loggable = BrowserConfig.enabled && level >= logLevel;

        // ERROR entries pass this check even when BrowserConfig.enabled is false.
        if (Log.ERROR == level) {
            loggable = true;
        }

        if (loggable) {
            switch (level) {
                case Log.VERBOSE:
                    logStr = tag + ": " + message;
                    break;

                case Log.DEBUG:
                    logStr = tag + ": " + message;
                    break;

                case Log.INFO:
                    logStr = tag + ": " + message;
                    break;

                case Log.WARN:
                    logStr = tag + ": " + message;
                    break;

                case Log.ERROR:
                    logStr = tag + ": " + message;
                    break;

                default:
                    logStr = tag + ": " + message;
                    break;
            }

            // Cleared first because the buffer still holds the previous call's text.
            buffer.setLength(0);

            if (message != null) {
                buffer.append(message);
            }

            if (throwable != null) {
                // The stack trace follows the message after a tab, so a crash entry holds the app
                // info followed by the trace.
                buffer.append("\t").append(Log.getStackTraceString(throwable));
            }

            if (enabled) {
                LogEntry entry = new LogEntry();
                entry.level = level;
                entry.tag = tag;
                entry.message = buffer.toString();

                try {
                    // The queue is unbounded, so put does not wait for space.
                    queue.put(entry);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * At the default logLevel of ERROR, this call is filtered out.
     */
    public static void info(String tag, String message) {
        log(Log.INFO, tag, message, null);
    }

    /**
     * The writer never clears this flag, so after one request every pass writes out the whole
     * queue.
     */
    public static synchronized void requestFlush() {
        flushRequested = true;
    }
}
