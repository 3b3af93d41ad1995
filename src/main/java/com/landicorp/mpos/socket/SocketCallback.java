package com.landicorp.mpos.socket;

/**
 * What AbstractSocket reports, on the main thread.
 */
public interface SocketCallback {

	enum SocketError {
		CONNECTED_FIAILED, SEND_FAILED, RECEIIVE_FAILED
	}

	void onConnected();

	void onSent(byte[] data);

	void onReceived(byte[] data);

	void onDisconnected();

	void onError(SocketError error);
}
