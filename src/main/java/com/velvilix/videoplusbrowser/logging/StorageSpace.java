/*
 * Plain holder that AppConfig.getStorageInfo fills; both fields are byte counts.
 */
package com.velvilix.videoplusbrowser.logging;

/**
 * Total and available (usable) bytes of a storage.
 */
public final class StorageSpace {
    public long totalBytes;
    public long availableBytes;
}
