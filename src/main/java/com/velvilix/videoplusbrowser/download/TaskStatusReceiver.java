/*
 * Updates DownloadActivity's list screen from task status broadcasts. The state extra and the task
 * count decide whether the empty view or the list is shown, and whether edit mode ends. register
 * must be called with the action before any broadcast can arrive. The receiver registers itself
 * with the context it was given.
 */
package com.velvilix.videoplusbrowser.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;

public class TaskStatusReceiver  extends BroadcastReceiver {  
	final DownloadActivity activity;
    Context context = null; 
    TaskStatusReceiver receiver;
    
    public TaskStatusReceiver(DownloadActivity activity, Context context)  
    {  
    	this.activity = activity;
        this.context = context;  
        // Holds this instance, so register hands the receiver itself to registerReceiver.
        receiver = this;
    }  
    
    public final void register(String action)  
    {  
        IntentFilter filter = new IntentFilter();  
        filter.addAction(action);  
        context.registerReceiver(receiver, filter);  
    }  
    
	@Override  
    public void onReceive(Context context, Intent intent)  {
		// Broadcasts with any other action are ignored, even if another action was registered.
		if (intent.getAction().equals("com.leobrowser.download.receiver.TASK_STATUS_CHANGE")) {
			// The state is -1 when the extra is absent, which falls to default and changes
			// nothing; the count is 0 when absent.
			int state = intent.getIntExtra("com.leobrowser.download.intent.BROADCAST_TASK_STATE", -1);
			int count = intent.getIntExtra("task_count", 0);
			intent.getStringExtra("_path");
			switch(state){
				case 0:
					// With state 0 and an empty list, edit mode ends (the flag goes from true to
					// false) and the adapter is refreshed. The title bar's text option is then
					// replaced by its image, disabled.
					if (activity.editMode && (count <= 0)) {
						activity.editMode = !activity.editMode;
						activity.adapter.notifyDataSetChanged();					
						activity.titleBar.setOptionTextVisibility(View.GONE);
						activity.titleBar.setOptionImageVisibility(View.VISIBLE);
						activity.titleBar.setOptionImageEnable(false);
					}
					// A non-empty list is shown, but in this state an empty count does not bring
					// the empty view back.
					if (count > 0) {
						activity.emptyView.setVisibility(View.GONE);
						activity.listView.setVisibility(View.VISIBLE);
					}
					break;
				// State 3 sets both views from the count and re-enables the option image when
				// tasks exist. Edit mode is not touched.
				case 3:
					if (count > 0) {
						activity.emptyView.setVisibility(View.GONE);
						activity.listView.setVisibility(View.VISIBLE);
						activity.titleBar.setOptionImageEnable(true);
					}else{
						activity.emptyView.setVisibility(View.VISIBLE);
						activity.listView.setVisibility(View.GONE);
					}
					break;
				// State 4 does both: edit mode ends on an empty list, and the visible view follows
				// the count.
				case 4:
					if (activity.editMode && (count <= 0)) {
						activity.editMode = !activity.editMode;
						activity.adapter.notifyDataSetChanged();					
						activity.titleBar.setOptionTextVisibility(View.GONE);
						activity.titleBar.setOptionImageVisibility(View.VISIBLE);
						activity.titleBar.setOptionImageEnable(false);
					}
					if (count > 0) {
						activity.emptyView.setVisibility(View.GONE);
						activity.listView.setVisibility(View.VISIBLE);
					}else{
						activity.emptyView.setVisibility(View.VISIBLE);
						activity.listView.setVisibility(View.GONE);
					}
					break;
				default:
					break;
			}					
		}
    }
}
