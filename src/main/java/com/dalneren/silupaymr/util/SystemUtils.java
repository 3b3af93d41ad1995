/*
 * Collects device and app version strings: device identity and IP come from the SDK, model and OS
 * version from Build, and app versions from the package manager.
 */
package com.dalneren.silupaymr.util;

import android.content.Context;
import android.os.Build;

import com.dalneren.sdk.utils.SystemInfo;

/**
 * Device and app version details; the device ones are the SDK's SystemInfo.
 */
public class SystemUtils {

	public static String getIMEI(Context context) {
		return SystemInfo.getIMEI(context);
	}

	public static String getLocalIpAddress() {
		return SystemInfo.getLocalIpAddress();
	}

	/** 设备型号 */
	public static String getDeviceType() {
		return Build.MODEL;
	}

	/** 系统版本 */
	public static String getSystemVersionCode() {
		return Build.VERSION.RELEASE;
	}

	/** The app's versionCode, as text. */
	public static String getVersionCode(Context context) {
		try {
			// Falls back to "0" if the package lookup throws, so callers always get a number as
			// text.
			return String.valueOf(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode);
		} catch (Exception e) {
			return "0";
		}
	}

	/** The app's versionName. */
	public static String getVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (Exception e) {
			// Falls back to an empty string if the package lookup throws.
			return "";
		}
	}
}
