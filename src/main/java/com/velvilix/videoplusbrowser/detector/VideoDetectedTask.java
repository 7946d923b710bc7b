/*
 * Runs on the UI thread after a script reports videos. It passes the title and JSON list to the
 * result screen, which shows them only while a loading screen is pending.
 */
package com.velvilix.videoplusbrowser.detector;

final class VideoDetectedTask implements Runnable {
    private final String title;
    private final String json;
    private final SniffManager owner;

    VideoDetectedTask(SniffManager owner, String title, String json) {
        this.owner = owner;
        this.title = title;
        this.json = json;
    }

    @Override
    public final void run() {
        String tag = SniffManager.logTag;
        DetectorActivity.launchResult(owner.context, title, json);
    }
}
