/*
 * Holds the in-memory task list and carries out commands that arrive as intent actions. onCreate
 * rebuilds the list from the stored rows and posts pollRunnable; onStartCommand creates, starts,
 * pauses and deletes tasks and changes the concurrency limit. Starting a task marks it waiting,
 * refreshTasks launches waiting tasks while slots are free, and updateTask(null) recounts running
 * tasks and stops any beyond the limit. Changes are written to the provider and announced by
 * broadcasts.
 */
package com.velvilix.videoplusbrowser.download;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import com.velvilix.videoplusbrowser.R;

import java.io.File;
import java.util.ArrayList;

/**
 * 维护下载管理器的Task列表
 * 
 * Task状态：0 下载中，1 暂停，2 等待，3 出错，4 完成
 */
public class DownloadService extends Service {

	/**
	 * Concurrency limit, replaced by the task_count preference in onCreate and by SET_MAX_TASK.
	 */
	private int maxDownloadingTasks = 2;
	/**
	 * Running-task counter. refreshTasks raises it when it starts a task, and updateTask(null)
	 * recomputes it from task states.
	 */
	private int downloadingCount = 0;
	boolean startingCellTasks = false; 

	ArrayList<DownloadTask> tasks;
	private String userAgent ;
	/**
	 * Connection type from getNetworkType at creation, or -1 with no network.
	 */
	int networkType;

	private BroadcastReceiver networkReceiver = new NetworkReceiver(this);
	Handler handler = new Handler();
	private Runnable pollRunnable = new IdleServiceStopper(this);

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		maxDownloadingTasks = sp.getInt("task_count", 2);

		networkType = getNetworkType(this);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(networkReceiver, intentFilter);

		// A short-lived WebView supplies the default browser user agent for task requests and is
		// then destroyed.
		WebView webview = new WebView(this);
		WebSettings settings = webview.getSettings();
		userAgent = settings.getUserAgentString();
		webview.destroy();

		tasks = new ArrayList<DownloadTask>();
		Cursor cursor = getContentResolver().query(DownloadProvider.CONTENT_URI, null, null, null, null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			DownloadTask task = new DownloadTask(cursor.getInt(cursor.getColumnIndex("_id")), cursor.getString(cursor.getColumnIndex("url")), cursor.getString(cursor
			        .getColumnIndex("_path")));
			task.setUserAgent(userAgent);
			task.setReferer(cursor.getString(cursor.getColumnIndex("referer")));

			int status = cursor.getInt(cursor.getColumnIndex("state"));
			// 服务重启时，下载中和等待中的任务都改为暂停
			if (status == 0 || status == 2) {
				task.setStatus(1);
				// Written back at once so the stored row matches the paused state.
				updateTask(task);
			} else {
				task.setStatus(status);
				// Already complete tasks count as reported so refreshTasks does not broadcast
				// their completion again.
				if (status == 4) {
					task.completionReported = true;
				}
			}

			tasks.add(task);
			cursor.moveToNext();
		}
		cursor.close();

		handler.postDelayed(pollRunnable, 0);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		handler.removeCallbacks(pollRunnable);
		stopAllTasks();
		unregisterReceiver(networkReceiver);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);

		if (intent != null) {
			String action = intent.getAction();
			if (action != null) {
				if (action.equals("com.leobrowser.download.CREATE_TASK")) {
					String url = intent.getStringExtra("url");
					String path = intent.getStringExtra("_path");
					String referer = intent.getStringExtra("referer");
					long id = -1;
					//文件是否已经存在
					while (true) {
						//是否数据库中已经存在同一路径的数据
						Cursor cursor = getContentResolver().query(DownloadProvider.CONTENT_URI, new String[] { "_id" }, "_path=?", new String[] { path }, null);
						File f = new File(path);
						// Repeats until the path is free both on disk and in the table, with a
						// null cursor counting as taken; e.g. a taken a.mp4 becomes a(1).mp4, then
						// a(1)(1).mp4, and /d.x/file becomes /d.x/file(1).
						if (f.exists() || cursor == null || cursor.getCount() != 0) {
							if (cursor != null)
								cursor.close();
							int index = path.lastIndexOf(".");
							if (index != -1) {
								String ext = path.substring(index);
								//在扩展名前插入(1)
								if (-1 == ext.lastIndexOf("/")) {
									path = path.substring(0, index) + "(1)" + ext;
								} else {
									//点号不在文件名中，在末尾追加(1)
									path += "(1)";
								}
							} else {
								//没有扩展名
								path += "(1)";
							}
						} else {
							cursor.close();
							break;
						}
					}
					ContentValues values = new ContentValues();
					values.put("url", url);
					values.put("_path", path);
					values.put("referer", referer);

					Uri uri = getContentResolver().insert(DownloadProvider.CONTENT_URI, values);
					// Only url, path and referer are stored. On a null uri, nothing is added to
					// the list or broadcast.
					if (uri != null) {
						id = ContentUris.parseId(uri);
						DownloadTask task = new DownloadTask(id, url, path);
						task.setUserAgent(userAgent);
						task.setReferer(referer);
						tasks.add(task);
						broadcastTaskState(3, task);
					}
					return START_STICKY;
				} else if (action.equals("com.leobrowser.download.START_TASK")) {
					long id = intent.getLongExtra("_id", -1);
					if (id != -1)
						startTask(id);
				} else if (action.equals("com.leobrowser.download.START_CELL_TASKS")) {
					// Each id goes through the same path as START_TASK.
					startingCellTasks = true;
					long[] ids = intent.getLongArrayExtra("_id");
					for (long id : ids) {
						startTask(id);
					}
				} else if (action.equals("com.leobrowser.download.STOP_TASK")) {
					long id = intent.getLongExtra("_id", -1);
					if (id != -1)
						pauseTask(id);
				} else if (action.equals("com.leobrowser.download.DELETE_TASK")) {
					long id = intent.getLongExtra("_id", -1);
					if (id != -1) {
						// The task is cancelled and removed before the broadcast, so task_count
						// already excludes it; the row is deleted even when no live task was
						// found.
						DownloadTask t = findTask(id);
						if (t != null) {
							t.cancel();
							tasks.remove(t);
							broadcastTaskState(4, t);
						}
						getContentResolver().delete(DownloadProvider.CONTENT_URI, "_id=" + id, null);
					}
				} else if (action.equals("com.leobrowser.download.SET_MAX_TASK")) {
					maxDownloadingTasks = intent.getIntExtra("max_downloading_task_count", 2);
				}
			} else {
				// An intent without an action re-sends code 3 for the first task, if there is one.
				if (!tasks.isEmpty()) {
					broadcastTaskState(3, tasks.get(0));
				}
			}
		}
		return START_STICKY;
	}

	/**
	 * Counts in-memory tasks whose status is not 4, for the downloading_task_count extra.
	 */
	private int countUnfinished() {
		ArrayList<DownloadTask> downloadingTasks = new ArrayList<DownloadTask>();
		int result = 0;
		for (DownloadTask task : tasks) {
			if (task.getStatus() != 4)
				result++;
		}
		return result;
	}

	/**
	 * Sets networkType to TYPE_WIFI whatever type is passed, and returns it.
	 */
	static int setWifiNetworkType(DownloadService service, int type) {
		service.networkType = ConnectivityManager.TYPE_WIFI;
		return ConnectivityManager.TYPE_WIFI;
	}

	/**
	 * Codes by caller: 3 for a new task, 2 for progress, 0 for completion, 1 for error, 4 for
	 * deletion. The counts are taken at send time.
	 */
	private void broadcastTaskState(int state, DownloadTask task) {
		Intent intent = new Intent("com.leobrowser.download.receiver.TASK_STATUS_CHANGE");
		intent.putExtra("com.leobrowser.download.intent.BROADCAST_TASK_STATE", state);
		intent.putExtra("_id", task.getId());
		intent.putExtra("url", task.getUrl());
		intent.putExtra("_path", task.getPath());
		intent.putExtra("_size", task.getFileSize());
		intent.putExtra("elapsed", task.getElapsed());
		intent.putExtra("task_count", tasks.size());
		intent.putExtra("downloading_task_count", countUnfinished());
		sendBroadcast(intent);
	}

	private DownloadTask findTask(long id) {
		for (DownloadTask t : tasks) {
			if (id == t.getId()) {
				return t;
			}
		}
		return null;
	}

	/**
	 * Pauses the live task if there is one, but writes state 1 and notifies either way, so a row
	 * with no live task still shows as paused.
	 */
	private void pauseTask(long id) {
		DownloadTask task = findTask(id);
		if (task != null)
			task.pause();
		ContentValues values = new ContentValues();
		values.put("state", 1);
		getContentResolver().update(DownloadProvider.CONTENT_URI, values, "_id=" + id, null);
		getContentResolver().notifyChange(DownloadProvider.CONTENT_URI, null);
	}

	/**
	 * Runs the full recount and write-back of updateTask(null) for callers outside this class.
	 */
	static void updateAllTasks(DownloadService service, DownloadTask task) {
		service.updateTask(null);
	}

	static boolean resetStartingCellTasks(DownloadService service, boolean value) {
		service.startingCellTasks = false;
		return false;
	}

	/**
	 * 下载中和等待中的Task的id
	 */
	static ArrayList<Long> getQueuedTaskIds(DownloadService service) {
		ArrayList<Long> ids = new ArrayList<Long>();
		for (DownloadTask task : service.tasks) {
			if (task.getStatus() == 0 || task.getStatus() == 2) {
				ids.add(task.getId());
			}
		}
		return ids;
	}

	private void startTask(long id) {
		DownloadTask task = findTask(id);
		if (task != null) {
			// A running task keeps status 0 and any other task becomes waiting, while the row
			// always gets 2. refreshTasks may start the task at once, and updateTask then writes
			// the real status back, so a running task's row returns to 0.
			if (task.getStatus() != 0)
				task.setStatus(2);
			ContentValues values = new ContentValues();
			values.put("state", 2);
			getContentResolver().update(DownloadProvider.CONTENT_URI, values, "_id=" + id, null);

			refreshTasks();
			updateTask(task);
			getContentResolver().notifyChange(DownloadProvider.CONTENT_URI, null);
		}
	}

	/**
	 * Pauses every running or waiting task, then recounts and writes the changed statuses.
	 */
	final void stopAllTasks() {
		for (DownloadTask task : tasks) {
			if (task.getStatus() == 2 || task.getStatus() == 0) {
				task.pause();
			}
		}
		updateTask(null);
	}

	/**
	 * 更新下载管理器的Task列表
	 */
	final void refreshTasks() {

		// Waiting tasks start in list order while downloadingCount is below the limit, e.g. with
		// limit 2 and one running, only the first waiting task starts. Running tasks broadcast 2
		// when consumePendingSize is positive. A finished task is saved and broadcast 0 once,
		// guarded by completionReported. A failed task broadcasts 1 when its error flag is
		// consumed.
		for (int i = 0; i < tasks.size(); i++) {
			DownloadTask task = tasks.get(i);

			if (task.getStatus() == 2) {
				if (downloadingCount < maxDownloadingTasks) {
					task.start();
					downloadingCount += 1;
				}
			} else if (task.getStatus() == 0) {
				if (task.consumePendingSize() > 0) {
					broadcastTaskState(2, task);
				}
			}

			else if (task.getStatus() == 4 && !task.completionReported) {
				task.completionReported = true;
				updateTask(task);
				broadcastTaskState(0, task);
			} else if (task.getStatus() == 3) {
				if (task.consumeErrorFlag()) {
					broadcastTaskState(1, task);
				}
				// The space error is cleared after its toast, so the message shows once per
				// failure.
				if (task.getError().equals(DownloadError.NOT_ENOUGH_SPACE)) {
					task.setError(DownloadError.NO_ERROR);
					Toast.makeText(this, R.string.vod_download_not_enough_space, Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	/***
	 * 
	 * 更新Task的状态；task为null时，按最大并发数重新计算下载中的Task并写入所有状态有变化的Task
	 */
	private void updateTask(DownloadTask task) {
		// Downloaded and size are written only when positive, so zero readings never overwrite
		// stored progress.
		if (task != null) {
			ContentValues values = new ContentValues();
			values.put("state", task.getStatus());
			if (task.getDownloaded() > 0)
				values.put("downloaded", task.getDownloaded());
			if (task.getFileSize() > 0)
				values.put("_size", task.getFileSize());
			values.put("elapsed", task.getElapsed());
			values.put("speed", task.getSpeed());
			getContentResolver().update(DownloadProvider.CONTENT_URI, values, "_id=" + task.getId(), null);
			getContentResolver().notifyChange(DownloadProvider.CONTENT_URI, null);
		} else {
			// Recounts tasks at status 0 in list order and stops each one beyond the limit, e.g.
			// with limit 2 and three running, the third stops. Tasks still at 0 are always
			// flagged, so their progress is written on every recount; the flag is cleared before
			// the recursive write.
			downloadingCount = 0;
			for (DownloadTask t : tasks) {
				if (t.getStatus() == 0) {
					downloadingCount += 1;
					if (downloadingCount > maxDownloadingTasks) {
						downloadingCount -= 1;
						t.stop();
					}
				}
				if (t.getStatus() == 0)
					t.statusChanged = true;
				boolean statusChanged = t.statusChanged;
				if (t.statusChanged)
					t.statusChanged = false;
				if (statusChanged)
					updateTask(t);
			}
		}
	}

	/***
	 * 获取网络连接类型，无网络时返回-1
	 */
	public static int getNetworkType(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		if (networkInfo != null)
			return networkInfo.getType();
		return -1;
	}
}
