/*
 * Client-side front for downloads. The count methods query the task table directly, queryTasks
 * loads rows asynchronously through TaskQueryHandler, and task commands are sent as intent actions
 * to DownloadService, which does the work. One instance is created lazily on the application
 * context, and creating it also starts the service.
 */
package com.velvilix.videoplusbrowser.download;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.widget.Toast;

import com.velvilix.videoplusbrowser.R;

import java.io.File;

/***
 * 下载服务，通过query/startTask/stopTask等方法来调用下载服务
 * 
 * 
 */
public final class DownloadManager {

	/**
	 * Last row count; counted again on every call, as tasks come and go.
	 */
	private int count = 0;

	/**
	 * Queries only the id column and stores the row count in the field; when the query returns
	 * null, the previous count is returned.
	 */
	public final int countAll() {
		Cursor cursor = context.getContentResolver().query(DownloadProvider.CONTENT_URI, new String[] { "_id" }, null, null, null);
		if (cursor != null) {
			count = cursor.getCount();
			cursor.close();
		}
		return count;
	}

	public final int countUnfinished() {
		// Counts every task whose state is not 4, so waiting, paused and failed tasks are counted
		// along with downloading ones.
		Cursor cursor = context.getContentResolver().query(DownloadProvider.CONTENT_URI, new String[] { "_id" }, "state<>4", null, null);
		int count = 0;
		if (cursor != null) {
			count = cursor.getCount();
			cursor.close();
		}
		return count;
	}

	public final int countDownloading() {
		// Counts only rows in state 0, passed as a bound argument.
		Cursor cursor = context.getContentResolver().query(DownloadProvider.CONTENT_URI, new String[] { "_id" }, "state=?", new String[] { (new Integer(0)).toString() }, null);
		int count = 0;
		if (cursor != null) {
			count = cursor.getCount();
			cursor.close();
		}
		return count;
	}

	private static DownloadManager instance;
	private Context context;
	private TaskQueryHandler queryHandler;

	private DownloadManager(Context context) {
		this.context = context;
		queryHandler = new TaskQueryHandler(this.context.getContentResolver());
		this.context.startService(new Intent(this.context, DownloadService.class));
	}

	/**
	 * The application context is kept instead of the caller's context, so the singleton does not
	 * hold on to an activity.
	 */
	public static DownloadManager getInstance(Context context) {
		if (instance == null) {
			instance = new DownloadManager(context.getApplicationContext());
		}
		return instance;
	}


	/**
	 * 停止下载服务
	 */
	public final void stopDownloadService() {
		context.stopService(new Intent(context, DownloadService.class));
	}

	/**
	 * 设置同时下载的最大任务数
	 * 
	 * @param count
	 *            最大任务数
	 */
	public final void setMaxTasks(int count) {
		// The service only updates its running field; its onCreate reads the limit from the
		// task_count preference instead.
		Intent intent = new Intent(context, DownloadService.class).setAction("com.leobrowser.download.SET_MAX_TASK").putExtra("max_downloading_task_count", count);
		context.startService(intent);
	}

	/**
	 * 异步查询全部下载Task，除排序方式和回调外的参数均未使用
	 * 
	 * @param orderBy
	 *            排序方式
	 * @param cookie
	 *            回调接口，CursorCallback接口
	 */
	public final void queryTasks(int token, String[] projection, String selection, String[] selectionArgs, String orderBy, CursorCallback cookie) {
		// TaskQueryHandler hands the result to the cookie callback, or closes the cursor when
		// there is no callback.
		queryHandler.startQuery(0, cookie, DownloadProvider.CONTENT_URI, null, null, null, orderBy);
	}


	/**
	 * 开始下载任务
	 * 
	 * @param taskId
	 *            下载任务id
	 */
	public final void startTask(long taskId) {
		Intent intent = new Intent(context, DownloadService.class).setAction("com.leobrowser.download.START_TASK").putExtra("_id", taskId);
		context.startService(intent);
	}

	/***
	 * 创建下载任务
	 * 
	 * @param url
	 *            下载url
	 * @param path
	 *            下载路径
	 * @param referer
	 *            上一级url
	 */
	public final boolean createTask(String url, String path, String referer) {
		// Refuses a path that is an existing directory or a URL already in the table, showing a
		// toast only for the duplicate URL; a null cursor also returns false. The service resolves
		// path collisions later.
		File file = new File(path);
		Cursor cursor = context.getContentResolver().query(DownloadProvider.CONTENT_URI, new String[] { "_id" }, "url=?", new String[] { url }, null);

			if (!file.isDirectory() && cursor != null && cursor.getCount() == 0) {
				cursor.close();
				Intent intent = new Intent(context, DownloadService.class).setAction("com.leobrowser.download.CREATE_TASK").putExtra("url", url).putExtra("_path", path).putExtra("referer",
						referer);
				context.startService(intent);

				return true;
			} else {
				if (cursor != null && cursor.getCount() > 0) {
					Toast.makeText(context, R.string.download_task_exit, Toast.LENGTH_SHORT).show();
				}
				if (cursor != null)
					cursor.close();
				return false;
			}
	}

	/***
	 * 暂停某下载任务
	 * 
	 * @param taskId
	 *            下载任务id
	 */
	public final void stopTask(long taskId) {
		// The service pauses the live task, stores state 1 and notifies the content URI, which
		// refreshes the list.
		Intent intent = new Intent(context, DownloadService.class).setAction("com.leobrowser.download.STOP_TASK").putExtra("_id", taskId);
		context.startService(intent);
	}

	/***
	 * 删除某下载任务
	 * 
	 * @param taskId
	 *            下载任务id
	 */
	public final void deleteTask(long taskId) {
		Intent intent = new Intent(context, DownloadService.class).setAction("com.leobrowser.download.DELETE_TASK").putExtra("_id", taskId);
		context.startService(intent);
	}


}
