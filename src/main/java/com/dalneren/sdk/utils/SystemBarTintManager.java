package com.dalneren.sdk.utils;

import android.app.Activity;

/**
 * 状态栏着色，即systembartint库的SystemBarTintManager
 */
public class SystemBarTintManager extends com.readystatesoftware.systembartint.SystemBarTintManager {

	public SystemBarTintManager(Activity activity) {
		super(activity);
	}
}
