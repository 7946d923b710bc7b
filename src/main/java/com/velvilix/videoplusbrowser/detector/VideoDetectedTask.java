package com.velvilix.videoplusbrowser.detector;

final class VideoDetectedTask implements Runnable {
    private final String title;
    private final String json;
    private final SniffManager owner;

    VideoDetectedTask(SniffManager psm, String t, String j) {
        this.owner = psm;
        this.title = t;
        this.json = j;
    }

    @Override
    public final void run() {
        String tag = SniffManager.logTag;
        DetectorActivity.launchResult(owner.context, title, json);
    }
}
