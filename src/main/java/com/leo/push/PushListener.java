/*
 * Callbacks from a PushView to its owner when the ad is closed or tapped.
 */
package com.leo.push;

public interface PushListener {
    public void onViewClosed(PushView view);
    public void onViewClicked(PushView view);
}
