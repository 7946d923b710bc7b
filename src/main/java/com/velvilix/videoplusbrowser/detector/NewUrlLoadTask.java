/*
 * Runs on the UI thread when a page script asks to continue on another URL. It reads the named
 * script file from the rule directory and loads the URL in the detector view with it.
 */
package com.velvilix.videoplusbrowser.detector;

final class NewUrlLoadTask implements Runnable {
    private final String url;
    private final String userAgent;
    private final String scriptFile;
    private final SniffManager owner;

    NewUrlLoadTask(SniffManager owner, String url, String scriptFile, String userAgent) {
        this.owner = owner;
        this.url = url;
        this.scriptFile = scriptFile;
        this.userAgent = userAgent;
    }

    @Override
    public final void run() {
        // A missing or unreadable file yields an empty script rather than an error.
        String jsText = SniffManager.readFileText(SniffManager.getRuleDir(this.owner.context) + scriptFile);
        this.owner.loadUrlInDetectorWebView(url, jsText, userAgent);
    }
}
