/*
 * Stand-in for Umeng update (com.umeng.update): the answer of an update check.
 */
package com.umeng.update;

public interface UmengUpdateListener {

	/**
	 * @param status 0 an update is there, 1 none, 2 an update is there but no Wi-Fi
	 */
	void onUpdateReturned(int status, UpdateResponse response);
}
