/*
 * Shows long or short tips by handing the text straight to the app's Tips helper.
 */
package com.dalneren.sdk.utils;

import android.content.Context;

import com.dalneren.silupaymr.util.Tips;

/**
 * 提示，交给应用的Tips显示
 */
public class TipsUtils {

	/**
	 * 长显示
	 */
	public static void lToast(Context context, String content) {
		Tips.tipLong(context, content);
	}

	/**
	 * 短显示
	 */
	public static void sToast(Context context, String content) {
		Tips.tipShort(context, content);
	}
}
