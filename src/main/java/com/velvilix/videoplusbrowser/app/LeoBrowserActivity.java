/*
 * Runs the browser's main screen. onCreate inflates the layout, wires the address bar, suggestion
 * list and toolbar buttons to this activity, and hands a new TabManager to the BrowserManager
 * singleton. Toolbar clicks, activity results and intent URLs all end in BrowserManager calls, so
 * that hand-off must come first. The back key walks a fixed cascade from the multi-window layer to
 * exit. Download broadcasts update the download badge, and typing starts a background history
 * query that fills the suggestion list.
 */
package com.velvilix.videoplusbrowser.app;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.velvilix.videoplusbrowser.R;
import com.velvilix.videoplusbrowser.bookmarkHistory.BookmarkEntry;
import com.velvilix.videoplusbrowser.bookmarkHistory.HistoryStore;
import com.velvilix.videoplusbrowser.database.DatabaseHelper;
import com.velvilix.videoplusbrowser.event.BrowserEventBus;
import com.velvilix.videoplusbrowser.dialog.AlarmDialog;
import com.velvilix.videoplusbrowser.download.DownloadActivity;
import com.velvilix.videoplusbrowser.download.DownloadManager;
import com.velvilix.videoplusbrowser.framework.NavigationStateListener;
import com.velvilix.videoplusbrowser.framework.TabManager;
import com.velvilix.videoplusbrowser.framework.ui.AddressBarView;
import com.velvilix.videoplusbrowser.framework.ui.AddressInputListener;
import com.velvilix.videoplusbrowser.framework.ui.CountButton;
import com.velvilix.videoplusbrowser.framework.ui.MaterialButton;
import com.velvilix.videoplusbrowser.framework.ui.MenuPopup;
import com.velvilix.videoplusbrowser.framework.ui.MultiWindowScreenView;
import com.velvilix.videoplusbrowser.framework.ui.ToolbarView;
import com.velvilix.videoplusbrowser.home.HomePageManager;
import com.velvilix.videoplusbrowser.home.LeoHomeView;
import com.velvilix.videoplusbrowser.logging.AppConfig;
import com.velvilix.videoplusbrowser.logging.AppLogger;
import com.velvilix.videoplusbrowser.detector.SniffManager;
import com.velvilix.videoplusbrowser.sdk.StatsReporter;
import com.velvilix.videoplusbrowser.video.LeoFullScreenVideo;

import java.util.ArrayList;

public class LeoBrowserActivity extends Activity implements View.OnClickListener, NavigationStateListener, AddressInputListener {
    /**
     * Package-visible so SuggestionClickListener can close the keyboard and switch the bar back to
     * hint mode.
     */
    AddressBarView addressBar;
    private FrameLayout windowContainer;
    private MenuPopup popupMenu;
    private MultiWindowScreenView multiWindowView;
    private ToolbarView toolbar;
    private MaterialButton backButton;
    private MaterialButton forwardButton;
    private MaterialButton downloadButton;
    private CountButton downloadCountButton;
    private MaterialButton menuButton;
    private MaterialButton multiWindowButton;
    private View grayLayer;
    private TabManager tabWindowManager;
    /**
     * Registered in onCreate and unregistered in onDestroy; the two calls must stay paired.
     */
    private DownloadTaskBroadcastReceiver downloadReceiver;
    /**
     * True during the 1500 ms after a first exit press; a second back press while it is set
     * finishes the activity.
     */
    boolean backPressed = false;
    Handler handler = null;
    Toast exitToast = null;
    /**
     * Built on the first back press that finds running downloads, then reused; ExitDialogListener
     * reads it to dismiss it.
     */
    AlarmDialog exitDialog;
    /**
     * DelayedUrlLoader reads this when it runs, not when it is posted, so a newer intent arriving
     * within the 300 ms delay replaces the URL that loads.
     */
    String urlFromIntent;
    ListView addressHintList;
    SuggestionAdapter suggestionAdapter;
    
	/**
	 * Fed by download broadcasts with their downloading_task_count extra, which defaults to 0 when
	 * absent.
	 */
	private void updateDownloadCount(int downloadCount) {
		downloadCountButton.setCount(downloadCount);
	}

	public final View getGrayLayer() {
		return grayLayer;
	}

	@Override
	public final void querySuggestions(String text) {
		// Each call starts a separate task; the text travels as the single element of the params
		// array.
		new SuggestionQueryTask(this).execute(new String[] { text });
	}

	@Override
	public final void onNavigationStateChanged(boolean canGoBack, boolean canGoForward) {
		//调整back与forward按钮的背景
		backButton.setEnabled(canGoBack);
		// Both buttons start disabled in onCreate; this callback from the current tab is what
		// enables them and swaps in the active icon.
		if(canGoBack) {
			backButton.setImageResource(R.drawable.backward_btn);
		} else {
			backButton.setImageResource(R.drawable.backward_btn_untouch);
		}
		
		forwardButton.setEnabled(canGoForward);
		if(canGoForward) {
			forwardButton.setImageResource(R.drawable.forward_btn);
		} else {
			forwardButton.setImageResource(R.drawable.forward_btn_untouch);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only resultCode is checked, so any child activity that returns RESULT_OK with a
		// non-empty url extra makes the browser load it.
		switch (resultCode) {
			case Activity.RESULT_OK: {
				String url = data.getStringExtra("url");
				if (!TextUtils.isEmpty(url)) {
					BrowserManager.getInstance().loadUrl(url);
				}
				break;
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_button:
			// Navigation is guarded by canGoBack, so a press with no history does nothing, and the
			// stats event is sent only when a step happens.
			if (BrowserManager.getInstance().canGoBack()) {
				StatsReporter.reportEvent(this, 1, "home_press", "back");
				BrowserManager.getInstance().goBack();
			}
			break;
		case R.id.forward_button:
			if (BrowserManager.getInstance().canGoForward()) {
				StatsReporter.reportEvent(this, 1, "home_press", "next");
				BrowserManager.getInstance().goForward();
			}
			break;
		case R.id.multi_window_button:
			StatsReporter.reportEvent(this, 1, "home_press", "multiwindow");
			// The tab list is passed only while the layer is GONE; pressing again while it is
			// showing does nothing here.
			if (multiWindowView.getVisibility() == View.GONE)
				multiWindowView.setTabWindowList(BrowserManager.getInstance().getWindowManager().getTabs());
			break;
		case R.id.download_button:
			StatsReporter.reportEvent(this, 1, "home_press", "download");
			startActivity(new Intent(this, DownloadActivity.class));
			break;
		case R.id.menu_button:
			if (popupMenu == null) {
				popupMenu = new MenuPopup();
			}
			StatsReporter.reportEvent(this, 1, "home_press", "menu");
			popupMenu.show(this, toolbar);
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		handler = new Handler();
		
		// Must come before every findViewById below, which would otherwise find no views.
		setContentView(R.layout.activity_leo_browser);
		//地址栏
		addressBar = (AddressBarView)findViewById(R.id.addressbox);
		addressBar.setInputListener(this);
		//窗口容器
		windowContainer = (FrameLayout)findViewById(R.id.frameWindow_mainview);
		toolbar = (ToolbarView)findViewById(R.id.toolbar);
		
		addressHintList = (ListView)findViewById(R.id.address_hint_list);
		
		multiWindowView = (MultiWindowScreenView)findViewById(R.id.multi_window_layer);
		multiWindowView.setAddressBarView(addressBar);
		multiWindowView.setToolbarView(toolbar);
		
		grayLayer = findViewById(R.id.gray_layer);
		
		//下接框
		suggestionAdapter = new SuggestionAdapter(this);
		addressHintList.setAdapter(suggestionAdapter);
		addressHintList.setOnItemClickListener(new SuggestionClickListener(this));
		addressBar.setAddressHintListView(addressHintList);

		// 初使化窗口管理器
		tabWindowManager = new TabManager(this, windowContainer);
		// The new TabManager gets the address bar and then becomes BrowserManager's window
		// manager; every later BrowserManager call, here and in callbacks, depends on that
		// assignment.
		tabWindowManager.setAddressBar(addressBar);
		//将窗口管理器设置到browser中
		BrowserManager.getInstance().setWindowManager(tabWindowManager);
		
		//注册地址栏监听者
		BrowserEventBus.getInstance().register(addressBar);
		
		backButton = (MaterialButton)toolbar.findViewById(R.id.back_button);
		forwardButton = (MaterialButton)toolbar.findViewById(R.id.forward_button);
		downloadButton = (MaterialButton)toolbar.findViewById(R.id.download_button);
		// Uses the same id as downloadButton, but is looked up in the whole layout and cast to
		// CountButton; it starts with the count of unfinished downloads.
		downloadCountButton = (CountButton)findViewById(R.id.download_button);
		updateDownloadCount(DownloadManager.getInstance(this).countUnfinished());
		menuButton = (MaterialButton)toolbar.findViewById(R.id.menu_button);
		multiWindowButton = (MaterialButton)toolbar.findViewById(R.id.multi_window_button);
		
		tabWindowManager.setToolbar(toolbar);
		
		// Back and forward start disabled with the inactive icon until onNavigationStateChanged
		// reports history.
		backButton.setOnClickListener(this);
		//默认后退按钮为disable
		backButton.setEnabled(false);
		backButton.setImageResource(R.drawable.backward_btn_untouch);
		forwardButton.setOnClickListener(this);
		forwardButton.setEnabled(false);
		forwardButton.setImageResource(R.drawable.forward_btn_untouch);
		downloadButton.setOnClickListener(this);
		menuButton.setOnClickListener(this);
		multiWindowButton.setOnClickListener(this);
		
		// Only the tab that is current at startup gets this activity as its navigation listener
		// here.
		tabWindowManager.getCurrentTab().setNavigationListener(this);
		
		//接受从外部传入的url
		Intent intent = getIntent();
		// Null when the launching intent carries no data; TextUtils.isEmpty treats that like an
		// empty string.
		urlFromIntent = intent.getDataString();
		String debugMessage = "mUrlFromIntent=" + urlFromIntent;
		if (!TextUtils.isEmpty(urlFromIntent)) {
			DelayedUrlLoader urlLoader = new DelayedUrlLoader(this);
			// The load is posted with a 300 ms delay instead of running inline, and it goes
			// through BrowserManager, which is already set up above.
			new Handler().postDelayed(urlLoader, 300L);
		}
		
		//启动欢迎 界面
		Intent welcomeIntent = new Intent(LeoBrowserActivity.this, WelcomeActivity.class);
		// The welcome screen is started on every onCreate, so it covers the browser even when a
		// URL came in with the intent.
		startActivity(welcomeIntent);
		
		downloadReceiver = new DownloadTaskBroadcastReceiver(this, this);
		// The receiver registers itself with this activity as its context, and onReceive checks
		// for the same action string.
		downloadReceiver.registerAction("com.leobrowser.download.receiver.TASK_STATUS_CHANGE");//注册广播接收动作
		
		AppLogger.info("LeoBrowserActivity", "LeoBrowserActivity onCreate");
		
		//清除之前已经逾期的记录
		long overTime = AppConfig.getHistoryExpiryTime();
		
		// The history delete runs on a plain background thread, so its SQL is off the main thread
		// during startup.
		new Thread(new HistoryCleanupTask(this, overTime)).start();
		
		LeoFullScreenVideo.setActivity(this);
	}

	@Override
	protected void onDestroy() {
		// Sniff rules, the download service and the home page manager are all reset when this
		// activity is destroyed.
		SniffManager.clearRules();
		unregisterReceiver(downloadReceiver);
		
		DownloadManager.getInstance(this).stopDownloadService();
		
		HomePageManager.getInstance(this).reset();
		
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is always consumed, so result stays true; every other key goes through the menu
		// check, the full-screen video control and then super.
		boolean result = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back cascade order: close the multi-window layer first; otherwise, when not editing
			// the address, use page history or exit; otherwise leave editing.
			if (multiWindowView.getVisibility() != View.GONE) {
				multiWindowView.goback();
			} else if (addressBar.getAddressBarMode() != AddressBarView.EDIT_MODE && addressHintList.getVisibility() == View.GONE) {
				if (BrowserManager.getInstance().canGoBack()) {
					BrowserManager.getInstance().goBack();
				} else {
					// While any download is running, exit goes through a confirmation dialog
					// instead of the double-press toast.
					if (DownloadManager.getInstance(this).countDownloading() > 0) {
						if (exitDialog == null) {
							exitDialog = new AlarmDialog(this);
							exitDialog.setHeaderText(getString(R.string.quit_hint));
							exitDialog.setContentText(getString(R.string.exit_task_hint));
							exitDialog.setRightButtonText(getString(R.string.menu_item_exit));
							exitDialog.setRightClickListener(new ExitDialogListener(this));
						}
						exitDialog.show();
					} else {
						// Double-press exit: a press at 0 ms shows the toast and arms a 1500 ms
						// reset. A second press at 1000 ms finishes the activity, while one at
						// 2000 ms starts over.
						if (!backPressed) {
							backPressed = true;
							if (exitToast != null) {
								exitToast.cancel();
							}

							exitToast = Toast.makeText(this, R.string.toast_key_back_quit, Toast.LENGTH_SHORT);
							exitToast.show();

							handler.postDelayed(new BackPressResetTask(this), 1500L);
						} else {
							// exitToast is non-null here because backPressed and exitToast are set
							// together and cleared together by BackPressResetTask.
							exitToast.cancel();
							finish();
						}
					}
				}
			} else {
				// Reached while the address bar is in edit mode or the hint list is showing. Back
				// ends editing, and on the home page it hands search back to the home view's own
				// search bar.
				addressBar.changeAddressBarMode(AddressBarView.HINT_MODE);
				addressHintList.setVisibility(View.GONE);

				if (BrowserManager.getInstance().isHomeShowing()) {
					addressBar.setVisibility(View.GONE);
					LeoHomeView homeView = (LeoHomeView) BrowserManager.getInstance().getWindowManager().getCurrentTab().getActiveView();
					homeView.setSearchBarVisibility(View.VISIBLE);
				}
			}
		} else {
			// The menu key opens the popup only when no suggestion list is showing; the key still
			// continues on to the video control and super.
			if (keyCode == KeyEvent.KEYCODE_MENU
					&& addressHintList.getVisibility() == View.GONE) {
				if (popupMenu == null) {
					popupMenu = new MenuPopup();
				}
				popupMenu.show(this, toolbar);
			}
			
			LeoFullScreenVideo.getControlView().onKeyDown(keyCode, event);
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	// singleTask: a link sent to the running browser comes here, and loads as at a cold start
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		urlFromIntent = intent.getDataString();
		if (!TextUtils.isEmpty(urlFromIntent)) {
			handler.postDelayed(new DelayedUrlLoader(this), 300L);
		}
	}

	@Override
	protected void onPause() {
		// The current tab is paused and any full-screen video is left before the activity itself
		// pauses.
		BrowserManager.getInstance().pause();
		
		LeoFullScreenVideo.exitAllFullScreen();
		super.onPause();
	}

	@Override
	protected void onResume() {
		BrowserManager.getInstance().resume();
	
		super.onResume();
	}

	private class BackPressResetTask implements Runnable {
		final LeoBrowserActivity activity;

		BackPressResetTask(LeoBrowserActivity activity) {
			this.activity = activity;
		}

		@Override
		public final void run() {
			activity.backPressed = false;
			activity.exitToast = null;
		}
	}

	private class DelayedUrlLoader implements Runnable {
		final LeoBrowserActivity activity;

		DelayedUrlLoader(LeoBrowserActivity activity) {
			this.activity = activity;
		}

		@Override
		public final void run() {
			BrowserManager.getInstance().loadUrl(activity.urlFromIntent);
		}
	}

	/**
	 * 下载 接收器
	 */
	private class DownloadTaskBroadcastReceiver extends BroadcastReceiver {
		final LeoBrowserActivity activity;
		Context context = null;
		DownloadTaskBroadcastReceiver receiver;

		public DownloadTaskBroadcastReceiver(LeoBrowserActivity activity,
				Context context) {
			this.activity = activity;
			this.context = context;
			this.receiver = this;
		}

		public final void registerAction(String action) {
			IntentFilter filter = new IntentFilter();
			filter.addAction(action);
			// Registered on the given context, which is this activity, so it matches the
			// unregisterReceiver call in onDestroy.
			context.registerReceiver(receiver, filter);
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(
					"com.leobrowser.download.receiver.TASK_STATUS_CHANGE")) {
				// A missing state extra yields -1, which falls through to default and does
				// nothing.
				int state = intent.getIntExtra(
						"com.leobrowser.download.intent.BROADCAST_TASK_STATE", -1);
				String path = intent.getStringExtra("_path");
				switch (state) {
				// download started
				case 3: {
					activity.updateDownloadCount(intent .getIntExtra(
						"downloading_task_count", 0));
					StatsReporter.reportEvent(activity, 1, "sniff", "download_begin");
					break;
				}

				// download finished
				case 0: {
					// Shows only the file name: for a path such as /sdcard/video/a.mp4,
					// lastIndexOf finds the last slash and the substring is a.mp4. A path with no
					// slash is shown whole, because -1 + 1 is 0.
					String message = String.format(activity.getString(R.string.download_hint_download_finish), path.substring(path.lastIndexOf("/") + 1));
					Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
					activity.updateDownloadCount(intent .getIntExtra(
						"downloading_task_count", 0));
					StatsReporter.reportEvent(activity, 1, "sniff", "download_suc");
					break;
				}

				// download failed
				case 1: {
					StatsReporter.reportEvent(activity, 1, "sniff", "download_failed");
					break;
				}

				case 4: {
					 activity.updateDownloadCount(intent .getIntExtra(
					 "downloading_task_count", 0));
					break;
				}
				
				default:
					break;
				}
			}
		}
	}

	/**
	 * Searches history off the main thread: onPreExecute shows the list, doInBackground builds
	 * BookmarkEntry rows, and onPostExecute hands them to the adapter.
	 */
	private class SuggestionQueryTask extends AsyncTask{
		final LeoBrowserActivity activity;

		private SuggestionQueryTask(LeoBrowserActivity activity) {
			this.activity = activity;
		}

		@Override
		protected final Object doInBackground(Object[] params) {
			String[] textList = (String[])params;
			String keyword = textList[0];
			
			ArrayList myList = null;
			
			HistoryStore.getInstance();
			// escape quotes and LIKE wildcards (escape character '/')
			String escaped = keyword.replace("/", "//").replace("%", "/%").replace("_", "/_").replace("'", "''");
			// The slash is doubled before % and _ get their slash prefix, so the added escape
			// characters are not escaped again; for example, 50%_a's becomes 50/%/_a''s inside the
			// LIKE pattern.
			String where = "url Like '%" + escaped + "%' escape '/'";
			
			Cursor cursor = DatabaseHelper.getInstance().queryDistinct(true, 
					"history_table", 
					new String[] { "_id", "url", "title", "mark_date" }, 
					where, 
					null, "url", null, 
					"_id desc");
			
			// A null cursor leaves the result null, and that null is what onPostExecute passes to
			// the adapter.
			if (cursor != null) {
				int recordCount = cursor.getCount();
				
				// Calls moveToFirst, then takes exactly getCount steps of moveToNext; with zero
				// rows the loop never reads a column.
				cursor.moveToFirst();
				myList = new ArrayList();
				
				for (int i = 0; i < recordCount; i++) {
					Integer id = Integer.valueOf(cursor.getInt(cursor.getColumnIndex("_id")));
					String title = cursor.getString(cursor.getColumnIndex("title"));
					String url = cursor.getString(cursor.getColumnIndex("url"));
					long date = cursor.getLong(cursor.getColumnIndex("mark_date"));
					
					BookmarkEntry bookmarkEntry = new BookmarkEntry(title, url, id.intValue());
					bookmarkEntry.setMarkDate(date);
					
					myList.add(bookmarkEntry);
					cursor.moveToNext();
				}
				cursor.close();
			}
			
			return myList;
		}
		
		@Override
		protected final void onPostExecute(Object o) {
			ArrayList myList = (ArrayList<BookmarkEntry>)o;
			activity.suggestionAdapter.setItems(myList);
			activity.suggestionAdapter.notifyDataSetChanged();
			
			// If the list was hidden again while the query ran, it is reopened, and on the home
			// page the home view's search bar is shown too.
			if (activity.addressHintList.getVisibility() == View.GONE) {
				if (BrowserManager.getInstance().isHomeShowing()) {
					LeoHomeView homeView = (LeoHomeView) BrowserManager.getInstance().getWindowManager().getCurrentTab().getActiveView();
					homeView.setSearchBarVisibility(View.VISIBLE);
				}
				activity.addressHintList.setVisibility(View.VISIBLE);
			}
		}
		
		@Override
		protected final void onPreExecute() {
			// The list is made visible before the query starts, so it shows the old items until
			// onPostExecute swaps them.
			activity.addressHintList.setVisibility(View.VISIBLE);
		}
	}
}
