/*
 * Stand-in for Umeng analytics (com.umeng.analytics.MobclickAgent). Online parameters come from
 * the local file assets/umeng_online_config.properties (UTF-8); analytics calls do nothing.
 */
package com.umeng.analytics;

import android.content.Context;

import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Properties;

public class MobclickAgent {

	private static final String CONFIG_FILE = "umeng_online_config.properties";

	private static Properties params;

	/** (Re)reads the online parameters. */
	public static synchronized void updateOnlineConfig(Context context) {
		Properties p = new Properties();
		try {
			Reader in = new InputStreamReader(context.getAssets().open(CONFIG_FILE), "UTF-8");
			p.load(in);
			in.close();
		} catch (Exception e) {
			// no parameters then
		}
		params = p;
	}

	/** The parameter's value, "" when it is not set. */
	public static synchronized String getConfigParams(Context context, String key) {
		if (params == null) {
			updateOnlineConfig(context);
		}
		return params.getProperty(key, "");
	}

	/**
	 * Unlike Umeng, this starts no session timing for the page.
	 */
	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
