/*
 * Stand-in for the Landi transport library's exchange callback: how the link reports a command's
 * fate. Each call may come on any thread.
 */
package com.landicorp.robert.comm.api;

public interface CommunicationCallBack {

	void onSendOK();

	void onReceive(byte[] data);

	void onTimeout();

	void onError(int code, String message);

	void onProgress(byte[] portion);
}
