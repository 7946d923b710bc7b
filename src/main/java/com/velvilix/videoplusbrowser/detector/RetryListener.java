/*
 * The retry action that ErrorTask hands to the error screen. It repeats the download button's
 * steps, reaching SniffManager through ErrorTask's owner: stats, the loading screen, then script
 * injection or a reload in the detector view.
 */
package com.velvilix.videoplusbrowser.detector;

import android.text.TextUtils;

import com.velvilix.videoplusbrowser.sdk.StatsReporter;

import java.net.MalformedURLException;
import java.net.URL;

final class RetryListener implements RetryCallback {
    final ErrorTask owner;

    RetryListener(ErrorTask owner) {
        this.owner = owner;
    }

    @Override
    public final void onRetry() {
        StatsReporter.report(this.owner.owner.context, 1, "sniff", "all");
        try {
            URL url = new URL(owner.owner.pageUrl);
            String domain = url.getHost();
            if (!TextUtils.isEmpty(domain)) {
                StatsReporter.report(this.owner.owner.context, 1, "download_domain_all", domain);
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        // Runs after the finish in RetryClickListener has cleared the flag; this sets it again so
        // the next result or error can display.
        DetectorActivity.launchLoading(owner.owner.context);

        String tag;
        // Uses pageUrl, script and userAgent as they are now, so a matching navigation since the
        // failure changes what is retried.
        if (TextUtils.isEmpty(this.owner.owner.userAgent)) {
            tag = SniffManager.logTag;
            this.owner.owner.webView.loadUrl("javascript:" + this.owner.owner.script);
        } else {
            tag = SniffManager.logTag;
            this.owner.owner.loadUrlInDetectorWebView(this.owner.owner.pageUrl, this.owner.owner.script, this.owner.owner.userAgent);
        }
    }
}
