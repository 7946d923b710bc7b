/*
 * Keeps the default WebChromeClient behaviour and is built with the PushView it serves.
 */
package com.leo.push;

import android.webkit.WebChromeClient;

class PushWebChromeClient extends WebChromeClient {

    private final PushView pushView;

    PushWebChromeClient(PushView pushView) {
        this.pushView = pushView;
    }
}
