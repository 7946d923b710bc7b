/*
 * Runs when the on-page download button is pressed. It reports usage stats, shows the loading
 * screen, then starts detection for the page SniffManager recorded.
 */
package com.velvilix.videoplusbrowser.detector;

import android.text.TextUtils;
import android.view.View;

import com.velvilix.videoplusbrowser.sdk.StatsReporter;

import java.net.MalformedURLException;
import java.net.URL;

final class DownloadButtonListener implements View.OnClickListener {
    private final SniffManager owner;

    DownloadButtonListener(SniffManager owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        // Every press is counted. The domain is counted only when pageUrl parses and has a
        // non-empty host.
        StatsReporter.report(this.owner.context, 1, "sniff", "all");

        try {
            URL url = new URL(owner.pageUrl);
            String domain = url.getHost();
            if (!TextUtils.isEmpty(domain)) {
                StatsReporter.report(this.owner.context, 1, "download_domain_all", domain);
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        // The loading screen must be launched first, since it sets the flag that the later result
        // or error launch requires.
        DetectorActivity.launchLoading(owner.context);
        String tag;
        // An empty rule user agent means the script runs directly in the user's page view.
        // Otherwise the page is reloaded in the hidden detector view with that agent and script.
        if (TextUtils.isEmpty(this.owner.userAgent)) {
            tag = SniffManager.logTag;
            this.owner.webView.loadUrl("javascript:" + this.owner.script);
        } else {
            tag = SniffManager.logTag;
            this.owner.loadUrlInDetectorWebView(this.owner.pageUrl, this.owner.script, this.owner.userAgent);
        }

    }
}
