/*
 * A single-method hook that the error screen invokes after closing when the user taps retry.
 */
package com.velvilix.videoplusbrowser.detector;

interface RetryCallback {
    void onRetry();
}
