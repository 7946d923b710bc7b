/*
 * Plain holder for one queued message: level, tag and message text.
 */
package com.velvilix.videoplusbrowser.logging;

public final class LogEntry {
    public int level;
    public String tag;
    public String message;
}
