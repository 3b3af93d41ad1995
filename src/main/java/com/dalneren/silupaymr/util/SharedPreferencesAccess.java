/*
 * Wraps the SDK's preferences file in a singleton with typed getters and setters, plus object
 * storage serialized to Base64 text under a string key. init must run before getInstance, which
 * returns null until then. Each put writes through commit, so it blocks until the value is on
 * disk.
 */
package com.dalneren.silupaymr.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.dalneren.sdk.utils.SharedPreUtil;
import com.dalneren.silupaymr.log.Logger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * The app's settings, in the SDK's one preferences file. Initialised by AppInit.
 */
public class SharedPreferencesAccess {

	private static SharedPreferencesAccess instance;

	private final SharedPreferences preferences;

	private SharedPreferencesAccess(Context context) {
		// Shares the file named by SharedPreUtil.FILE_NAME, so keys here live beside whatever the
		// SDK itself stores there.
		preferences = context.getApplicationContext().getSharedPreferences(SharedPreUtil.FILE_NAME, Context.MODE_PRIVATE);
	}

	public static synchronized void init(Context context) {
		instance = new SharedPreferencesAccess(context);
	}

	public static SharedPreferencesAccess getInstance() {
		return instance;
	}

	public String getString(String key, String defValue) {
		return preferences.getString(key, defValue);
	}

	public void putString(String key, String value) {
		// commit writes synchronously, so a call on the UI thread waits for the file write.
		preferences.edit().putString(key, value).commit();
	}

	public int getInt(String key, int defValue) {
		return preferences.getInt(key, defValue);
	}

	public void putInt(String key, int value) {
		preferences.edit().putInt(key, value).commit();
	}

	public boolean getBoolean(String key, boolean defValue) {
		return preferences.getBoolean(key, defValue);
	}

	public void putBoolean(String key, boolean value) {
		preferences.edit().putBoolean(key, value).commit();
	}

	public long getLong(String key, long defValue) {
		return preferences.getLong(key, defValue);
	}

	public void putLong(String key, long value) {
		preferences.edit().putLong(key, value).commit();
	}

	/**
	 * Stores a Serializable object as Base64 text.
	 */
	public void putObject(String key, Object object) {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(bytes);
			// The object graph must be Serializable; otherwise writeObject throws, the error is
			// only logged, and any earlier value under the key stays.
			out.writeObject(object);
			out.close();
			// NO_WRAP keeps the text on one line; getObject decodes with the same flag.
			putString(key, Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP));
		} catch (Exception e) {
			Logger.exception(e);
		}
	}

	public Object getObject(String key) {
		String text = getString(key, "");
		// A missing key defaults to empty text and yields null without deserializing.
		if (text.length() == 0) {
			return null;
		}
		try {
			ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(text, Base64.NO_WRAP)));
			Object object = in.readObject();
			in.close();
			return object;
		} catch (Exception e) {
			Logger.exception(e);
			return null;
		}
	}
}
