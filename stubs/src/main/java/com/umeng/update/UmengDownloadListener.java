/*
 * Stand-in for Umeng update (com.umeng.update): progress of an update download.
 */
package com.umeng.update;

public interface UmengDownloadListener {

	void OnDownloadStart();

	void OnDownloadUpdate(int progress);

	void OnDownloadEnd(int result, String file);
}
