/*
 * Stores app settings in the default SharedPreferences of the application context. getInstance
 * creates the single instance and the preferences object once. Every static getter and setter
 * reads or writes that shared preferences object, so getInstance must be called before any of
 * them, because preferences stays null until then. Getters fall back to defaults when a key was
 * never written: true for the booleans, 0 for the search URL index and 2 for the task count.
 */
package com.velvilix.videoplusbrowser.setting;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.velvilix.videoplusbrowser.app.LeoApplication;

public final class AppSettings {
    
    private static AppSettings instance = null;
    private static SharedPreferences preferences = null;
    
    //tags
    private final String formTagKey = "save_form_tag";
    private final String passwordTagKey = "save_password_tag";
    private final String allowTagKey = "save_allow_tag";
    private final String searchUrlIndexKey = "save_search_url_index";
    private final String downloadHintKey = "download_hint_tag";
    private final String firstStartKey = "app_first_start";
    private final String taskCountKey = "task_count";
    
    /**
     * Synchronized so two threads cannot both see null and build two instances. preferences is
     * assigned in the same branch, so it is set exactly once.
     */
    public static synchronized AppSettings getInstance() {
        if (instance == null) {
            instance = new AppSettings();
            preferences = PreferenceManager.getDefaultSharedPreferences(LeoApplication.getInstance());
        }
        return instance;
    }

    public static void setTaskCount(int taskNum){
        // commit writes to storage synchronously on the calling thread. Its boolean result is
        // dropped here and in the other setters.
        preferences.edit().putInt("task_count", taskNum).commit();
    }

    public static void setSavePassword(boolean isSavePassword){
        preferences.edit().putBoolean("save_password_tag", isSavePassword).commit();
    }

    public static void setAllowSave(boolean isAllowSave){
        preferences.edit().putBoolean("save_allow_tag", isAllowSave).commit();
    }

    public static boolean isSaveForm(){
        return preferences.getBoolean("save_form_tag", true);
    }
    
    public static void setDownloadHint(boolean hint){
        preferences.edit().putBoolean("download_hint_tag", hint).commit();
    }
    
    public static boolean isSavePassword(){
        return preferences.getBoolean("save_password_tag", true);
    }
    
    public static boolean isAllowSave(){
        return preferences.getBoolean("save_allow_tag", true);
    }
    
    public static int getSearchUrlIndex(){
        return preferences.getInt("save_search_url_index", 0);
    }
    
    public static boolean isDownloadHint(){
        return preferences.getBoolean("download_hint_tag", true);
    }
    
    public static int getTaskCount(){
        // Returns 2 until setTaskCount has stored a value.
        return preferences.getInt("task_count", 2);
    }
}
