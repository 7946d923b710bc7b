/*
 * Receives the byte length of a resource once it is known.
 */
package com.velvilix.videoplusbrowser.detector;

public interface ContentLengthCallback {
    public void onContentLength(long length);
}
