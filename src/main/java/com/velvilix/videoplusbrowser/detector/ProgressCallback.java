package com.velvilix.videoplusbrowser.detector;

public interface ProgressCallback {
    public void onProgress(long downloaded);
}
