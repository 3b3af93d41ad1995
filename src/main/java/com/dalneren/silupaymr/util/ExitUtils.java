/*
 * Process-wide singleton that turns the back key into a press-twice-to-exit gesture by tracking
 * the time of the last press.
 */
package com.dalneren.silupaymr.util;

import android.app.Activity;

/**
 * Leaving the app with the back key: a second press within two seconds finishes.
 */
public class ExitUtils {

	private static final long EXIT_INTERVAL = 2000;

	private static ExitUtils instance;

	private long lastPress;

	public static synchronized ExitUtils getInstance() {
		if (instance == null) {
			instance = new ExitUtils();
		}
		return instance;
	}

	/**
	 * @return true when this press finishes the activity
	 */
	public boolean isExit(Activity activity) {
		long now = System.currentTimeMillis();
		// Example: presses at 1000 ms and 2500 ms are 1500 apart, not over 2000, so the second
		// press finishes; a gap of 2001 ms starts over with the hint.
		if (now - lastPress > EXIT_INTERVAL) {
			lastPress = now;
			Tips.tipShort(activity, "再按一次退出程序");
			return false;
		}
		// Reset so the next activity again needs two presses.
		lastPress = 0;
		activity.finish();
		return true;
	}

	public void killProcess() {
		android.os.Process.killProcess(android.os.Process.myPid());
	}
}
