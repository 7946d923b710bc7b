/*
 * Wraps one FileDownloader as a numbered task and turns its callbacks into a numeric status, an
 * error kind and one-shot values for a caller to poll. The start, pause, stop and cancel commands
 * set the status first and then drive the downloader. The downloader's once-per-second state
 * callback then moves the status to 4 on completion or 3 on error. It also halts the transfer when
 * the remaining bytes exceed the free space measured at start.
 */
package com.velvilix.videoplusbrowser.download;

import com.velvilix.videoplusbrowser.util.Utils;

public final class DownloadTask implements FileDownloadListener {

    private FileDownloader worker;
    /**
     * Status is 2 initially and after stop, 0 after start, 1 after pause or cancel, 3 on error or
     * lack of space, and 4 on completion.
     */
    private int status;
    private long taskId;
    public boolean completionReported;
    /**
     * Free bytes on storage, sampled once in start() and compared with the remaining size on every
     * state callback.
     */
    long minFreeSpace;
    private DownloadError error;
    private boolean errorPending;
    private long pendingSize;
	boolean statusChanged;
    private DownloadState state;

    public DownloadTask(long id, String url, String path) {
        worker = null;
        status = 2;
        taskId = -1L;
        completionReported = false;
        minFreeSpace = 0L;
        error = DownloadError.NO_ERROR;
        errorPending = false;
        pendingSize = 0L;
        statusChanged = false;
        state = DownloadState.NONE;
        taskId = id;
        worker = new FileDownloader(Utils.normalizeUrl(url), path);
        worker.setListener(this);
    }

    public final DownloadError getError() {
        return error;
    }

    public final void setStatus(int status) {
        this.status = status;
        statusChanged = true;
    }

    public final void setError(DownloadError downloaderror) {
        error = downloaderror;
    }

    @Override
    public final void onStateChanged(FileDownloader filedownloader) {
        // Only a change of downloader state updates the status, so repeated ticks in the same
        // state don't raise the error flag again.
        if (!state.equals(filedownloader.getState())) {
            statusChanged = true;
            state = filedownloader.getState();
            if (state.equals(DownloadState.COMPLETED)) {
                setStatus(4);
            } else if (state.equals(DownloadState.ERROR)) {
                setStatus(3);
                errorPending = true;
            }
        }
        // Example: a 500 MB file with 100 MB downloaded and 300 MB free at start gives 400 > 300,
        // so the task stops with NOT_ENOUGH_SPACE.
        if (filedownloader.getFileSize() - filedownloader.getDownloaded() > minFreeSpace) {
            setStatus(3);
            error = DownloadError.NOT_ENOUGH_SPACE;
            filedownloader.stop();
        }
    }

    public final void setUserAgent(String userAgent) {
        worker.setUserAgent(userAgent);
    }

    @Override
    public final void onDownloadStarted(FileDownloader filedownloader) {
        pendingSize = filedownloader.getFileSize();
    }

    /**
     * Reports whether an error was recorded since the last call and clears it, so each error is
     * seen once.
     */
    public final boolean consumeErrorFlag() {
        boolean flag = errorPending;
        errorPending = false;
        return flag;
    }

    public final void setReferer(String referer) {
        worker.setReferer(referer);
    }

    /**
     * Returns the size captured when the first 64 KiB block arrived, then 0 on later calls until a
     * transfer reports it again.
     */
    public final long consumePendingSize() {
        long size = pendingSize;
        if (pendingSize != 0L) {
            pendingSize = 0L;
        }
        return size;
    }

    @Override
    public final void onDownloadFinished(FileDownloader filedownloader) {
    }

    public final void start() {
        minFreeSpace = Utils.getStorageInfo().availableSize;
        setStatus(0);
        worker.start();
    }

    public final void pause() {
        setStatus(1);
        worker.stop();
    }

    public final void cancel() {
        setStatus(1);
        worker.cancel();
    }

    public final void stop() {
        setStatus(2);
        worker.stop();
    }

    public final String getUrl() {
        return worker.getUrl();
    }

    public final String getPath() {
        return worker.getPath();
    }

    public final long getSpeed() {
        return worker.getSpeed();
    }

    public final long getDownloaded() {
        return worker.getDownloaded();
    }

    public final long getFileSize() {
        return worker.getFileSize();
    }

    public final long getElapsed() {
        return worker.getElapsed();
    }

    public final int getStatus() {
        return status;
    }

    public final long getId() {
        return taskId;
    }
}
