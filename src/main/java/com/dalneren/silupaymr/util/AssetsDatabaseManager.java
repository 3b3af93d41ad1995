/*
 * Caches one open read-only SQLite handle per asset name in a process-wide singleton. The first
 * request for a name copies the asset into the database folder if no copy exists yet. initManager
 * must run before getManager, which returns null until then.
 */
package com.dalneren.silupaymr.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.dalneren.silupaymr.log.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Databases shipped in assets: copied once into the app's database folder, then opened and kept
 * open. Initialised by AppInit.
 */
public class AssetsDatabaseManager {

	private static AssetsDatabaseManager manager;

	private final Context context;
	private final Map<String, SQLiteDatabase> databases = new HashMap<String, SQLiteDatabase>();

	private AssetsDatabaseManager(Context context) {
		// The application context is held, so the singleton does not keep an activity alive.
		this.context = context.getApplicationContext();
	}

	public static void initManager(Context context) {
		manager = new AssetsDatabaseManager(context);
	}

	public static AssetsDatabaseManager getManager() {
		return manager;
	}

	/**
	 * Synchronized so two threads cannot copy the same asset at once or open it twice.
	 */
	public synchronized SQLiteDatabase getDatabase(String assetName) {
		SQLiteDatabase db = databases.get(assetName);
		if (db != null) {
			return db;
		}
		File file = context.getDatabasePath(assetName);
		try {
			// An existing file is reused as it is, so a changed asset takes effect only once the
			// old copy is gone.
			if (!file.exists()) {
				file.getParentFile().mkdirs();
				InputStream in = context.getAssets().open(assetName);
				OutputStream out = new FileOutputStream(file);
				byte[] buf = new byte[8192];
				for (int n; (n = in.read(buf)) > 0;) {
					out.write(buf, 0, n);
				}
				out.close();
				in.close();
			}
			db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
			databases.put(assetName, db);
		} catch (Exception e) {
			Logger.exception(e);
			// A failed copy or open deletes the file so the next call copies it again; this call
			// returns null.
			file.delete();
		}
		return db;
	}
}
