/*
 * Stand-in for the Landi transport library (the Bluetooth or audio-jack link to the card reader).
 * Every channel leads to one simulated reader, SimulatedReader; a search finds the devices that the
 * simulated card file (stubs/reader/card.properties, or the system property reader.card) names.
 */
package com.landicorp.robert.comm.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.landicorp.liu.comm.api.DownloadCallback;

import java.util.List;

public abstract class CommunicationManagerBase {

	public interface DeviceSearchListener {
		void discoverOneDevice(DeviceInfo info);

		void discoverComplete();
	}

	public enum CommunicationMode {
		MODE_MASTERSLAVE, MODE_DUPLEX
	}

	public enum DeviceCommunicationChannel {
		BLUETOOTH, AUDIOJACK
	}

	/** A Bluetooth scan's time on the main looper's clock: devices show after the first part. */
	static final long SCAN_MILLIS = 1500;

	private static Handler searchHandler;

	public static CommunicationManagerBase getInstance(DeviceCommunicationChannel channel, Context context) {
		return SimulatedReader.INSTANCE;
	}

	/**
	 * Reports each device of the card file, then the end of the search, on the main looper, as a scan
	 * goes on. One scan runs at a time: a new search ends the one before.
	 */
	public static synchronized void searchDevices(final DeviceSearchListener listener, boolean getBluetooth,
			boolean startScan, long scanTimeoutMs, Context context) {
		stopSearchDevices();
		searchHandler = new Handler(Looper.getMainLooper());
		for (final DeviceInfo info : SimulatedReader.devices(SimulatedReader.loadCard())) {
			searchHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					listener.discoverOneDevice(info);
				}
			}, SCAN_MILLIS * 2 / 3);
		}
		searchHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				listener.discoverComplete();
			}
		}, SCAN_MILLIS);
	}

	/** Drops the reports not yet delivered. */
	public static synchronized void stopSearchDevices() {
		if (searchHandler != null) {
			searchHandler.removeCallbacksAndMessages(null);
		}
	}

	/** 0 when the device is open. */
	public abstract int openDevice(String identifier);

	public abstract int openDevice(String identifier, CommunicationCallBack callback, CommunicationMode mode);

	public abstract void closeDevice();

	public abstract boolean isConnected();

	/** 0 when the command is sent; its reply comes later through the callback. */
	public abstract int exchangeData(List<Byte> command, int timeoutMs, CommunicationCallBack callback);

	public abstract void cancelExchange();

	public abstract void breakOpenProcess();

	public abstract int downLoad(String path, DownloadCallback callback);
}
