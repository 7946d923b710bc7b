/*
 * Screen that lists download tasks, with an edit mode toggled from the title bar and a
 * storage-capacity readout. onCreate wires up the list adapter, a content observer on
 * DownloadProvider's URI, a file observer on the storage path and a broadcast receiver for task
 * status changes. onDestroy undoes each of these. editMode is flipped before each
 * notifyDataSetChanged so the rows redraw for the new mode, and the title bar's image and text
 * buttons are swapped to match.
 */
package com.velvilix.videoplusbrowser.download;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velvilix.videoplusbrowser.R;
import com.velvilix.videoplusbrowser.framework.ui.CapacityView;
import com.velvilix.videoplusbrowser.framework.ui.TitleBar;
import com.velvilix.videoplusbrowser.logging.AppConfig;
import com.velvilix.videoplusbrowser.logging.StorageSpace;
import com.velvilix.videoplusbrowser.sdk.StatsReporter;

public class DownloadActivity extends Activity implements View.OnClickListener{

	TitleBar titleBar;
	
	// Item的view
	ListView listView;
	DownloadListAdapter adapter;
	/** 编辑模式 */
	boolean editMode = false;
	private DownloadFileObserver sdCardWatcher;
	
	private CursorObserver contentObserver;

	DownloadManager downloadManager;
	private Toast toast;
	
	RelativeLayout emptyView;
	
	private TaskStatusReceiver taskReceiver;//监听每个task的下载开始 暂停 和结束

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.download_manager);
		
		titleBar = (TitleBar) findViewById(R.id.layout_title_bar);
		titleBar.setTitle(R.string.vod_download_title);
		titleBar.openBackView();
		titleBar.setOptionImage(R.drawable.downloadlist_edit_selector);
		titleBar.setOptionText(getString(R.string.vod_download_edit_done));
		titleBar.setOptionImageVisibility(View.VISIBLE);
		titleBar.setOptionListener(this);
		
		// The file observer and capacity readout are set up only when storage is present;
		// otherwise sdCardWatcher stays null, which onDestroy checks before stopping it.
		if(AppConfig.hasStorage()){
			sdCardWatcher =  new DownloadFileObserver(this, AppConfig.getStoragePath());
			sdCardWatcher.startWatching();
			updateCapacity();
		}
		
		// downloader list
		listView = (ListView)findViewById(R.id.list);
		adapter = new DownloadListAdapter(DownloadActivity.this, this);
		listView.setAdapter(adapter);
		downloadManager = DownloadManager.getInstance(this);

		// The observer also covers descendant URIs, and onChange(true) is called once directly so
		// its handling runs at startup, not only after the first change notification.
		getContentResolver().registerContentObserver(DownloadProvider.CONTENT_URI, true, 
			contentObserver = new CursorObserver(this));
		contentObserver.onChange(true);

		taskReceiver = new TaskStatusReceiver(this, this);
		taskReceiver.register("com.leobrowser.download.receiver.TASK_STATUS_CHANGE");
		
		
		//此时根据得到的task的数量决定显示或隐藏listview和emptyview 以及title_bar上的编辑按钮
		emptyView = (RelativeLayout) findViewById(R.id.list_empty_icon);
		// Only the zero-task case is handled here: the empty view replaces the list and the edit
		// button is disabled; nothing in this method shows the list again.
		int count = DownloadManager.getInstance(this).countAll(); 
		if (count <= 0) {
			emptyView.setVisibility(View.VISIBLE);		
			listView.setVisibility(View.GONE);			
			titleBar.setOptionImageEnable(false);
		}
		
		
	}

	final void updateCapacity() {
		if(!AppConfig.hasStorage()){
			return;
		}
		
		// 空间容量文字
		TextView availableText = 
			(TextView) findViewById(R.id.available_capacity);
		
		StorageSpace range = AppConfig.getStorageInfo();
		
		String available = AppConfig.formatSize(range.availableBytes, 1);
		String total = AppConfig.formatSize(range.totalBytes, 1);
		
		availableText.setText(String.format(getString(R.string.vod_download_available_capacity), available, total));
		
		// 空间容量条
		CapacityView capacity = 
			(CapacityView)findViewById(R.id.capacity);
		
		// Fraction of space used; for example, 32 GB total with 8 GB free gives (32-8)/32 = 0.75.
		// The float cast makes this a floating-point division.
		capacity.setCapacityPercent((float)(range.totalBytes-range.availableBytes)/(range.totalBytes));
		// At 2 MB (2*1024*1024 = 2097152 bytes) or less free space, the warning toast is shown;
		// one Toast is kept and reused, so repeated updates change its text instead of creating
		// more.
		if(range.availableBytes <= (2*1024*1024)){
			if(toast == null){
				toast = Toast.makeText(DownloadActivity.this, R.string.vod_download_not_enough_space, Toast.LENGTH_SHORT);
				toast.show();
			}else{
				toast.setText(R.string.vod_download_not_enough_space);
			}
			toast.show();
		}
		
	}
	
	// Shows the current download speed in the title, or the plain title when there is none.
	static void showSpeed(DownloadActivity activity, int speed) {
		if(speed > 0){
			activity.titleBar.setTitle(activity.getString(R.string.vod_download_title) + "("
					+ AppConfig.formatSize(speed, 1) + "/s)");
		}else{
			activity.titleBar.setTitle(R.string.vod_download_title);
		}
	}
	
	@Override
	public void onBackPressed(){
		// Back first leaves edit mode and restores the edit image in the title bar; the screen
		// closes only when not editing.
		if(editMode){
			editMode = !editMode;
			adapter.notifyDataSetChanged();
			
			titleBar.setOptionTextVisibility(View.GONE);
			titleBar.setOptionImageVisibility(View.VISIBLE);
			
		}else{
			super.onBackPressed();
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if(adapter!=null){
			// changeCursor(null) drops the adapter's cursor before the observers and receiver
			// registered in onCreate are removed.
			adapter.changeCursor(null);
		}
		getContentResolver().unregisterContentObserver(contentObserver);
		if (sdCardWatcher != null)
			sdCardWatcher.stopWatching();
		unregisterReceiver(taskReceiver);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		// The text button is the done control shown during edit mode; tapping it toggles editMode
		// back and returns the title bar to the image button.
		case R.id.tv_option_text:
			editMode = !editMode;
			adapter.notifyDataSetChanged();
			
			titleBar.setOptionTextVisibility(View.GONE);
			titleBar.setOptionImageVisibility(View.VISIBLE);	
			
			break;

		case R.id.tv_option_image:
			// Edit mode is entered only when at least one task exists, and each entry is reported
			// as a stats event before the buttons swap.
			if(DownloadManager.getInstance(this).countAll()>0){
				StatsReporter.report(this, 1, "download_press", "edit");		
				editMode = !editMode;
				adapter.notifyDataSetChanged();
				titleBar.setOptionImageVisibility(View.GONE);
				titleBar.setOptionTextVisibility(View.VISIBLE);
				
			}
			break;
		}
		
	}

}
