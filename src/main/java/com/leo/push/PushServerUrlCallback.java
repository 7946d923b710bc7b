/*
 * Receives the result of a push server address lookup: either the address or a failure.
 */
package com.leo.push;

public interface PushServerUrlCallback {
    public void onSuccess(String serverUrl);
    public void onError();
}
