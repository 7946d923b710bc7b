/*
 * Application subclass whose onCreate starts stats reporting and logging with this context and
 * stores itself for getInstance, which returns null until then. A static list holds activities
 * added through addActivity and removed through removeActivity. finishAll calls finish on each
 * listed activity but leaves them in the list.
 */
package com.velvilix.videoplusbrowser.app;

import android.app.Activity;
import android.app.Application;
import android.content.res.Configuration;

import com.velvilix.videoplusbrowser.logging.AppLogger;
import com.velvilix.videoplusbrowser.sdk.StatsReporter;

import java.util.ArrayList;
import java.util.List;

public class LeoApplication extends Application {
	
	private static LeoApplication instance;
	/**
	 * Raw list shared by all the static methods; an entry stays until removeActivity is called for
	 * it.
	 */
	private static List activities = new ArrayList();
	
	public static LeoApplication getInstance() {
		return instance;
	}
	
	/**
	 * 添加Activity
	 */
	public static void addActivity(Activity activity) {
		activities.add(activity);
	}
	
	/**
	 * 退出所有Activity
	 */
	public static void finishAll() {
		if (activities != null) {
			for (Activity activity : (List<Activity>)activities) {
				activity.finish();
			}
		}
	}
	
	/**
	 * 移除Activity
	 */
	public static void removeActivity(Activity activity) {
		activities.remove(activity);
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		StatsReporter.init(this);
		AppLogger.setContext(this);
		instance = this;
	}
	
	@Override
	public void onTerminate() {
		super.onTerminate();
		
	}
}
