/*
 * Keeps SDK settings in one private SharedPreferences file through a single instance created
 * lazily for the whole process. Every write is committed synchronously, so a get that follows a
 * set always sees the new value.
 */
package com.dalneren.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SDK的配置存储，单例，全部存在一个SharedPreferences文件中
 */
public class SharedPreUtil {

	/** The one preferences file; the app's SharedPreferencesAccess keeps its settings in it too. */
	public static final String FILE_NAME = "dalneren_sdk";

	private static SharedPreUtil instance;

	private final SharedPreferences preferences;

	private SharedPreUtil(Context context) {
		// The application context is held instead of the caller's context, so the long-lived
		// instance keeps no Activity alive.
		preferences = context.getApplicationContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * Synchronized so two threads cannot each build an instance; the context passed to any call
	 * after the first is ignored.
	 */
	public static synchronized SharedPreUtil getIntence(Context context) {
		if (instance == null) {
			instance = new SharedPreUtil(context);
		}
		return instance;
	}

	public void setPreferences(String key, int value) {
		preferences.edit().putInt(key, value).commit();
	}

	public void setPreferences(String key, String value) {
		preferences.edit().putString(key, value).commit();
	}

	public int getPreferences(String key, int defValue) {
		return preferences.getInt(key, defValue);
	}

	public String getPreferences(String key, String defValue) {
		return preferences.getString(key, defValue);
	}

	public void removePreferences(String key) {
		preferences.edit().remove(key).commit();
	}
}
