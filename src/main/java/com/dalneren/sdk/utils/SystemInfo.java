/*
 * Reads device facts for request signing: a device id that falls back from IMEI to ANDROID_ID, a
 * maker, model and release string, and the first non-loopback IPv4 address. The id and IP methods
 * return "" rather than null when nothing is found.
 */
package com.dalneren.sdk.utils;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * 设备信息，这些值要参与签名，所以从不返回null
 */
public class SystemInfo {

	/**
	 * 设备号：IMEI，取不到时用ANDROID_ID
	 */
	public static String getIMEI(Context context) {
		String id = null;
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			// Any exception here, such as a missing phone-state permission, is logged, and the
			// ANDROID_ID fallback below is tried.
			id = tm.getDeviceId();
		} catch (Exception e) {
			Logst.e("无法读取IMEI：" + e);
		}
		if (id == null || id.isEmpty()) {
			id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		return id == null ? "" : id;
	}

	/**
	 * 手机信息：厂商 型号 Android版本
	 */
	public static String getSystemInfo(Context context) {
		return Build.MANUFACTURER + " " + Build.MODEL + " Android " + Build.VERSION.RELEASE;
	}

	/**
	 * 第一个非回环的IPv4地址，没有时为""
	 */
	public static String getLocalIpAddress() {
		try {
			// Interfaces and addresses are walked in the order the system lists them, so with
			// several networks up that order picks the result; IPv6 addresses are skipped.
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress address : Collections.list(ni.getInetAddresses())) {
					if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
						return address.getHostAddress();
					}
				}
			}
		} catch (Exception e) {
			Logst.e("无法读取IP：" + e);
		}
		return "";
	}
}
