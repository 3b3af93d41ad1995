/*
 * Sends SDK log messages to the app's Logger; i puts the caller class's simple name before the
 * message.
 */
package com.dalneren.sdk.utils;

import com.dalneren.silupaymr.log.Logger;

/**
 * SDK日志，交给应用的Logger输出
 */
public class Logst {

	public static void e(String msg) {
		Logger.e(msg);
	}

	public static void i(Class<?> clazz, String msg) {
		Logger.i(clazz.getSimpleName(), "：", msg);
	}
}
