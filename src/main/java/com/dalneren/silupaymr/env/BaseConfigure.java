/*
 * Static build switches: a brand flag that can be changed at run time, and a debug check read from
 * the application's debuggable flag.
 */
package com.dalneren.silupaymr.env;

import android.content.pm.ApplicationInfo;

/**
 * Build switches.
 */
public class BaseConfigure {

	/** Brand flag: the Xiayuesheng build swaps logo and titles and skips the version gate. */
	public static boolean isXiayuesheng = false;

	/**
	 * A debug build is one whose application is debuggable (android:debuggable).
	 */
	public static boolean isDebug() {
		AppInit app = AppInit.getInstance();
		// Returns false until AppInit.onCreate has stored the instance.
		return app != null && (app.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
	}
}
