/*
 * Tracks web videos that enter full screen and moves each video view into one shared
 * VideoViewContainer for the current activity. enterFullScreen stores the WebChromeClient
 * callback, shows the container and adds the object to a static list. onBackPressed and detach
 * return the object to embedded mode and remove it from the list. exitAllFullScreen does the same
 * for every listed object at once. setActivity must run before the first enterFullScreen or
 * getControlView, because the container is built lazily from the stored activity. setActivity also
 * drops the old container so the next use builds one for the new activity.
 */
package com.velvilix.videoplusbrowser.video;

import android.app.Activity;
import android.view.View;
import android.webkit.WebChromeClient;
import android.widget.FrameLayout;

import java.util.ArrayList;

public final class LeoFullScreenVideo {

    private static VideoViewContainer container = null;

    private static Activity activity = null;

    private WebChromeClient.CustomViewCallback customViewCallback;
    private static ArrayList videos = new ArrayList();
    DisplayMode displayMode = DisplayMode.embedded;

    /**
     * Each listed video leaves full screen first, then the whole list is cleared.
     */
    public static void exitAllFullScreen() {
        for (Object video : videos) {
            ((LeoFullScreenVideo) video).setDisplayMode(DisplayMode.embedded);
        }
        videos.clear();
    }

	public static void setActivity(Activity activity) {
		container = null;	
		LeoFullScreenVideo.activity = activity;
	}
    
    private static void removeVideo(LeoFullScreenVideo video) {
        videos.remove(video);
    }
    
    private void setDisplayMode(DisplayMode displayMode, Object... params) {
        // An unchanged mode returns at once, so the container is not shown or hidden twice.
        if (this.displayMode == displayMode) {return;} 
        
        // 退出全屏
        if (displayMode == DisplayMode.embedded) { 
            if (this.displayMode == DisplayMode.fullScreen) {
                getContainer().hide();		        	
                // 关闭 Webkit内核播放的视频
                if (customViewCallback != null && !customViewCallback.getClass().getName().contains(".chromium.")) {
                    customViewCallback.onCustomViewHidden();
                }
                // 关闭全屏,释放资源
                customViewCallback = null;
            }
            
        } else if (displayMode == DisplayMode.fullScreen && 
                this.displayMode == DisplayMode.embedded) {// 进入全屏
            // params come from enterFullScreen as (view, callback). A view that is not a
            // FrameLayout stores no callback and leaves the container hidden, but the mode still
            // becomes fullScreen.
            View video = (View) params[0];
            if (video instanceof FrameLayout) {
                customViewCallback = (WebChromeClient.CustomViewCallback) params[1];
                getContainer().show((FrameLayout) video);
            }
        }
        
        this.displayMode = displayMode;
    }
    
    public static void release() {
    }
	
	public static LeoFullScreenVideoControlContainer getControlView() {
		return getContainer().mControlView;
	}
    
    // 进入全屏
    public final void enterFullScreen(View video,WebChromeClient.CustomViewCallback cb) {
        setDisplayMode(DisplayMode.fullScreen,video,cb);
 		videos.add(this);
    }
    
    // 结束全屏
    public final void resetToEmbedded() {
        // Changes only the field. The container is not hidden, the callback is not called and the
        // object stays in the list.
        displayMode = DisplayMode.embedded;
    }
    
    // 结束已经脱离的视频.
    public final void detach() {
        setDisplayMode(DisplayMode.embedded);
        removeVideo(this);
    }
    
    public final boolean onBackPressed() {
        // Returns false when it consumed the back press by leaving full screen. It returns true
        // when the caller should handle back itself.
        boolean applicationResponse = true;

        if (displayMode == DisplayMode.fullScreen) {
            setDisplayMode(DisplayMode.embedded);
            removeVideo(this);
            applicationResponse = false;
        }
        
    	return applicationResponse;
    }
    
    
	/**
	 * Null after setActivity, so the next call builds a container on the newly set activity.
	 */
	private static VideoViewContainer getContainer() {
		if (container == null) {
			container = new VideoViewContainer(activity);
		}
		return container;
	}
    
}
