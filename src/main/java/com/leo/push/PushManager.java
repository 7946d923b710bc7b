/*
 * Gives app code one shared object that forwards debug level, notification icon, start and stop
 * requests to CloudPushHelper, always passing the application context taken from the context
 * stored on first use.
 */
package com.leo.push;

import android.content.Context;

public class PushManager {

    /**
     * Created lazily by the first getInstance call; later calls ignore their context argument and
     * return this same object.
     */
    private static PushManager instance;
    private Context context;

    private PushManager(Context context) {
        this.context = context;
    }

    public static PushManager getInstance(Context context){
        if(instance == null){
            instance = new PushManager(context);
        }
        return instance;
    }

    public void setDebugLevel(int level){
        // CloudPushHelper.getInstance is called first so its state exists before the static setter
        // runs.
        CloudPushHelper.getInstance(context.getApplicationContext());
        CloudPushHelper.setDebugLevel(level);
    }

    public void setIcon(int iconResId){
        CloudPushHelper.getInstance(context.getApplicationContext());
        CloudPushHelper.setSmallIconId(iconResId);
    }

    public void startPush(String appKey){
        CloudPushHelper.getInstance(context.getApplicationContext()).start(appKey);
    }

    public void stopPush(){
        CloudPushHelper.getInstance(context.getApplicationContext()).stop();
    }
}
