/*
 * Stand-in for Umeng update (com.umeng.update.UmengUpdateAgent): there is no update server, so a
 * check always answers "no update" (status 1) to the update listener, on the main thread.
 */
package com.umeng.update;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class UmengUpdateAgent {

	private static final int NO_UPDATE = 1;

	private static UmengUpdateListener updateListener;

	public static void forceUpdate(Context context) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (updateListener != null) {
					updateListener.onUpdateReturned(NO_UPDATE, null);
				}
			}
		});
	}

	public static void setUpdateListener(UmengUpdateListener listener) {
		updateListener = listener;
	}

	/**
	 * Ignored here; in Umeng, true limits update checks to Wi-Fi.
	 */
	public static void setUpdateOnlyWifi(boolean onlyWifi) {
	}

	/**
	 * Ignored here; in Umeng, false suppresses the automatic update dialog.
	 */
	public static void setUpdateAutoPopup(boolean autoPopup) {
	}

	/** Downloads never start here. */
	public static void setDownloadListener(UmengDownloadListener listener) {
	}

	/** The update dialog never shows here. */
	public static void setDialogListener(UmengDialogButtonListener listener) {
	}

	/** Called only for an available update, which never comes here. */
	public static void showUpdateDialog(Context context, UpdateResponse response) {
	}
}
