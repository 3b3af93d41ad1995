/*
 * Shows long or short toast messages from either literal text or a string resource id. Every call
 * builds the toast from the application context of whatever context is passed in, not from that
 * context itself.
 */
package com.dalneren.silupaymr.util;

import android.content.Context;
import android.widget.Toast;

public class Tips {
	/**
	 * 长显示
	 */
	public static void tipLong(Context context, String content) {
		Toast.makeText(context.getApplicationContext(), content,
				Toast.LENGTH_LONG).show();
	}

	/**
	 * 长显示
	 */
	public static void tipLong(Context context, int resId) {
		Toast.makeText(context.getApplicationContext(), resId,
				Toast.LENGTH_LONG).show();
	}

	/**
	 * 短显示
	 */
	public static void tipShort(Context context, String conten) {
		Toast.makeText(context.getApplicationContext(), conten,
				Toast.LENGTH_SHORT).show();
	}

	/**
	 * 短显示
	 */
	public static void tipShort(Context context, int resId) {
		Toast.makeText(context.getApplicationContext(), resId,
				Toast.LENGTH_SHORT).show();
	}
}
