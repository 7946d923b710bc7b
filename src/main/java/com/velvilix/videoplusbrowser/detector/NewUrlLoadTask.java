package com.velvilix.videoplusbrowser.detector;

final class NewUrlLoadTask implements Runnable {
    private final String script;
    private final String userAgent;
    private final String url;
    private final SniffManager owner;

    NewUrlLoadTask(SniffManager owner, String script, String url, String userAgent) {
        this.owner = owner;
        this.script = script;
        this.url = url;
        this.userAgent = userAgent;
    }

    @Override
    public final void run() {
        String jsText = SniffManager.readFileText(SniffManager.getRuleDir(this.owner.context) + url);
        this.owner.loadUrlInDetectorWebView(script, jsText, userAgent);
    }
}
