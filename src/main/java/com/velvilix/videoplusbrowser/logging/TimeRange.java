package com.velvilix.videoplusbrowser.logging;

/**
 * Start and end times in milliseconds. Nothing here enforces their order.
 */
public final class TimeRange {
    public long startMillis;
    public long endMillis;
}
