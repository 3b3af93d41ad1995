/*
 * Base for a card-reader driver that turns calls from any thread into messages for one worker
 * HandlerThread and reports results on the main looper. init must run first: it starts the worker,
 * builds ReaderHandler on its looper and a Handler for the main looper. openDevice picks a
 * CommunicationManagerBase for the device's channel and queues an open; the request and
 * exchangeData methods then queue command bytes, which the worker hands to that manager. The
 * manager's events come back through CommunicationCallback and are posted to the abstract
 * processResultOn* methods, while open and close outcomes go to the BasicReaderDelegate.
 */
package com.landicorp.mpos.reader;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.landicorp.liu.comm.api.DownloadCallback;
import com.landicorp.mpos.reader.model.MPosResultCode;
import com.landicorp.robert.comm.api.CommunicationCallBack;
import com.landicorp.robert.comm.api.CommunicationManagerBase;
import com.landicorp.robert.comm.api.DeviceInfo;

import java.util.ArrayList;
import java.util.List;

/**思路
 1.定义一个main looper进行回调；
 2.定义一个work thread，执行实际任务，在该线程中，同步调用相应的API完成操作；
 3.work thread与主线程通过handler进行通信。
 */
public abstract class AbstractReader extends EmvEventAdapter {

	private final static String DEBUG_TAG = "AbstractReader";
	/**
	 * Used by the request overloads that take no timeout; 20 * 1000 = 20000 goes unchanged into
	 * msg.arg1 and on to the manager's exchangeData.
	 */
	private static int DEFAULT_TIMEOUT = 20 * 1000;
	/**
	 * Set by init and cleared by uninit; openDevice passes it to
	 * CommunicationManagerBase.getInstance when it picks a manager.
	 */
	private Context mContext;
	/**
	 * May be null: the worker checks it before each open or close notice and before reporting a
	 * failed exchange.
	 */
	protected BasicReaderDelegate mReaderDelegate;
	public synchronized void setReaderDelegate(BasicReaderDelegate delegate) {
		mReaderDelegate = delegate;
	}

	public synchronized BasicReaderDelegate getReaderDelegate() {
		return mReaderDelegate;
	}

	/**
	 * Replaced by each openDevice given a DeviceInfo, on the caller's thread; the worker uses
	 * whichever instance is current when it reaches a message, and it stays null until the first
	 * such open.
	 */
	private CommunicationManagerBase mCommunicationManager;

	/*
	 * 硬件交互部分的变量定义，包括：
	 * 一个子线程，用于handler的宿主；
	 * 一个handler，用于执行与M35的通讯线程进行通信
	 * 一个读卡器通讯回调
	 * 一个主线程handler，用于向主线程发送读卡器返回的操作结果
	 */
	private HandlerThread mCommunicationHandlerThread = null;
	private Handler mCommunicationHandler = null;
	/**
	 * One instance serves every exchange and duplex open, so all their events reach the same
	 * processResultOn* methods.
	 */
	private CommunicationCallback mCommunicationCallback;
	private Handler mMainHandler = null;

	/**
	 * 初始化读卡器
	 * @param applicationContext
     */
	public synchronized void init(Context applicationContext){
		mContext = applicationContext;

		mCommunicationHandlerThread = new HandlerThread("CommunicationWithDeviceThread");
		mCommunicationHandlerThread.start();
		mCommunicationCallback = new CommunicationCallback();
		// HandlerThread.getLooper waits until the started thread has prepared its looper, which is
		// why start must come first.
		mCommunicationHandler = new ReaderHandler(mCommunicationHandlerThread.getLooper());
		// Bound to the main looper whatever thread calls init, so the results below are delivered
		// on the main thread.
		mMainHandler = new Handler(Looper.getMainLooper());
	}

	/**
	 * 反初始化读卡器
	 */
	public synchronized void uninit(){
		// The worker ends once it has handled the commands already queued, a close among them.
		// cancelExchange checks for the null handler, while the other senders expect init to have
		// run. The main handler stays, for the replies of an exchange still under way.
		mCommunicationHandlerThread.getLooper().quitSafely();
		mCommunicationHandler = null;
		mContext = null;
	}

	/**
	 * 设备搜索
	 * @param deviceSearchListener
	 */
	public synchronized void startSearchDev(Context context, CommunicationManagerBase.DeviceSearchListener deviceSearchListener, boolean getBluetooth, boolean startScan, long scanTimeout){
		CommunicationManagerBase.searchDevices(deviceSearchListener, getBluetooth, startScan, scanTimeout, context);
	}

	/**
	 * 停止搜索
	 */
	public synchronized void stopSearchDev(){
		CommunicationManagerBase.stopSearchDevices();
	}

	/**
	 * Not synchronized and not queued: it calls the current manager on the caller's thread, so it
	 * is not held behind messages waiting on the worker; before any open it does nothing.
	 */
	public void breakOpenProcess() {
		if (mCommunicationManager != null) {
			mCommunicationManager.breakOpenProcess();
		}
	}

	public synchronized void openDevice(DeviceInfo deviceInfo){
		// The manager is chosen from the device's channel before the open is queued, so it is in
		// place when the worker handles MSG_OPEN.
		mCommunicationManager = CommunicationManagerBase.getInstance(deviceInfo.getDevChannel(), mContext);
		Message msg = Message.obtain();
		msg.what = ReaderHandler.MSG_OPEN;
		msg.obj = deviceInfo.getIdentifier();
		mCommunicationHandler.sendMessage(msg);
	}

	/**
	 * openDevice 方法
	 * @param modeType
	 * @param deviceInfo
     */
	public synchronized void openDevice(CommunicationManagerBase.CommunicationMode modeType, DeviceInfo deviceInfo) {
		Message msg = Message.obtain();
		// A mode other than these two leaves what at 0, the value of MSG_OPEN, since
		// Message.obtain hands out a message with what cleared.
		if (CommunicationManagerBase.CommunicationMode.MODE_MASTERSLAVE == modeType) {
			msg.what = ReaderHandler.MSG_OPEN;
		} else if(CommunicationManagerBase.CommunicationMode.MODE_DUPLEX == modeType) {
			msg.what = ReaderHandler.MSG_OPEN_DUPLEX;
		}
		// With a null deviceInfo the manager from an earlier open is kept and obj stays null;
		// MSG_OPEN_DUPLEX reports onOpenFail only when no manager exists at all.
		if (null != deviceInfo ) {
			mCommunicationManager = CommunicationManagerBase.getInstance(deviceInfo.getDevChannel(), mContext);
			msg.obj = deviceInfo.getIdentifier();
		}
		mCommunicationHandler.sendMessage(msg);
	}

	public synchronized void closeDevice(){
		Message msg = Message.obtain();
		msg.what = ReaderHandler.MSG_CLOSE;
		mCommunicationHandler.sendMessage(msg);
	}

	/**
	 * False until an open has chosen a manager; after that the manager's own state decides.
	 */
	public synchronized boolean isConnected(){
		return mCommunicationManager != null ? mCommunicationManager.isConnected() : false;
	}

	/**
	 * 升级固件
	 * @param downloadCallback
     */
	public void updateFirmware(String filepath, DownloadCallback downloadCallback) {
		// Not synchronized, unlike open and close; the path rides in a Bundle under the key
		// MSG_FIRMWARE_UPDATE reads, and the DownloadCallback goes straight to the manager, so its
		// events are not moved to the main looper.
		Message msg = Message.obtain();
		msg.what = ReaderHandler.MSG_FIRMWARE_UPDATE;
		msg.obj = downloadCallback;
		Bundle bundle = new Bundle();
		bundle.putString("filepath", filepath);
		msg.setData(bundle);
		mCommunicationHandler.sendMessage(msg);
	}

	protected abstract InstructionPacker createInstructionPacker();
	protected long mCommandId;
	/**
	 * 封装交互信息
	 * @param packer
     */
	protected void request(ReaderCommand packer) throws Exception {
		request(packer, DEFAULT_TIMEOUT);
	}

	/**
	 * Returns once the command is queued; the reply comes later through the processResultOn*
	 * methods, on the main thread.
	 */
	protected void request(ReaderCommand packer, int timeout) throws Exception {
		exchangeData(packer.toBytes(), timeout);
	}

	protected void request(byte[] data) throws Exception {
		request(data, DEFAULT_TIMEOUT);
	}

	protected void request(byte[] data, int timeout) throws Exception {
		exchangeData(data, timeout);
	}

	/**
	 * The manager takes a List<Byte>, so each byte is boxed in order: {0x01, 0x02} becomes a
	 * two-element list, and an empty array is still queued, as an empty list.
	 */
	protected void exchangeData(byte commandData[], int timeout) {
		List<Byte> byteList = new ArrayList<Byte>();
		for (int i = 0; i < commandData.length; i++) {
			byteList.add(commandData[i]);
		}
		exchangeData(byteList, timeout);
	}

	/**
	 * 直接交互
	 * @param data
     */
	private void exchangeData(List<Byte> data, int timeout) {
		// The list travels in obj and the timeout in arg1, where MSG_EXCHANGE reads them.
		Message msg = Message.obtain();
		msg.what = ReaderHandler.MSG_EXCHANGE;
		msg.obj = data;
		msg.arg1 = timeout;
		mCommunicationHandler.sendMessage(msg);
	}

	/**
	 * 主动取消交互（一般情况下采用超时即可满足）
	 */
	public synchronized void cancelExchange() {
		// The cancel is queued behind any commands sent earlier, so the manager sees it only after
		// the worker has handed those over; with no manager the worker ignores it.
		Message msg = Message.obtain();
		msg.what = ReaderHandler.MSG_CANCEL;
		if (mCommunicationHandler != null) {
			mCommunicationHandler.sendMessage(msg);
		}
	}

	/**
	 * Subclasses turn reader events into results here; each runs on the main looper, and
	 * processResultOnError is also called with code 18 when the manager's exchangeData returns
	 * non-zero.
	 */
	protected abstract void processResultOnSendOK();
	protected abstract void processResultOnReceive(byte data[]);
	protected abstract void processResultOnTimeout();
	protected abstract void processResultOnProgress(byte portion[]);
	protected abstract void processResultOnError(final int code, final String message);

	/**
	 * Receives the manager's events for exchanges and duplex opens and re-posts each to the main
	 * looper, so the abstract handlers always run on the main thread.
	 */
	private class CommunicationCallback implements CommunicationCallBack {
		@Override
		public void onError(final int code, final String message) {
			int errorCode = code;
			// 通讯层错误码12转换为36369上报
			if (errorCode == 12)
				errorCode = 36369;
			final int reportedCode = errorCode;
			// The error is posted from inside a first post, so it runs after any main-thread work
			// queued between the two, such as a receive or timeout posted just before.
			mMainHandler.post(new Runnable() {
				@Override
				public void run() {
					mMainHandler.post(new Runnable() {
						@Override
						public void run() {
							processResultOnError(reportedCode, message);
						}
					});
				}
			});
		}

		@Override
		public void onProgress(final byte[] portion) {
			mMainHandler.post(new Runnable() {
				@Override
				public void run() {
					processResultOnProgress(portion);
				}
			});
		}

		@Override
		public void onReceive(final byte[] data) {
			// Only the length is logged, not the reply bytes.
			Log.d(DEBUG_TAG, "Recv Data from M35: " + data.length + " bytes");
			mMainHandler.post(new Runnable() {
				@Override
				public void run() {
					processResultOnReceive(data);
				}
			});
		}

		@Override
		public void onSendOK() {
			mMainHandler.post(new Runnable() {
				@Override
				public void run() {
					processResultOnSendOK();
				}
			});
		}

		@Override
		public void onTimeout() {
			mMainHandler.post(new Runnable() {
				@Override
				public void run() {
					processResultOnTimeout();
				}
			});
		}
	}

	private class ReaderHandler extends Handler {
		public static final int MSG_OPEN = 0;
		public static final int MSG_CLOSE = 1;
		public static final int MSG_EXCHANGE = 2;
		public static final int MSG_FIRMWARE_UPDATE = 3;
		public static final int MSG_CANCEL = 4;
		public static final int MSG_OPEN_DUPLEX = 5;
		public static final int MSG_RESERVED = 6;

		public ReaderHandler(Looper looper){
			super(looper);
		}

		/**
		 * Runs on the worker, one message at a time in queue order, so an exchange queued after an
		 * open is sent only once the open has returned.
		 */
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what){
				case MSG_OPEN:
				{
					String address = (String)(msg.obj);
					// Any result other than 0 counts as failure; in this mode no callback is
					// passed at open time, unlike MSG_OPEN_DUPLEX.
					int result = mCommunicationManager.openDevice(address);
					if(result == 0) {
						if(mReaderDelegate != null)
							mMainHandler.post(new Runnable() {

								@Override
								public void run() {
									mReaderDelegate.onOpenSucc();
								}
							});
					}
					else
					{
						if(mReaderDelegate != null)
							mMainHandler.post(new Runnable() {

								@Override
								public void run() {
									mReaderDelegate.onOpenFail();
								}
							});
					}
				}
				break;
				case MSG_EXCHANGE:
				{
					// The array copy is used only for the log line, which gives its length alone: the
					// command may carry card data. The manager receives the original list.
					final byte cmdByte[] = com.landicorp.robert.comm.util.StringUtil.ByteList2byteArray((List<Byte>) msg.obj);
					Log.d(DEBUG_TAG, "Send Data 2 M35: " + cmdByte.length + " bytes");
					// The manager gets the queued timeout and the shared callback; its outcome
					// arrives later through that callback.
					int result = mCommunicationManager.exchangeData((List<Byte>) msg.obj, msg.arg1, mCommunicationCallback);
					// A non-zero start result is reported as error 18 with the description
					// MPosResultCode gives for it, though only while a delegate is set.
					if(result != 0 && mReaderDelegate != null) {
						mMainHandler.post(new Runnable() {
							@Override
							public void run() {
								processResultOnError(18, MPosResultCode.getDescription(18));
							}
						});
					}
				}
				break;
				case MSG_CANCEL:
				{
					if (mCommunicationManager != null) {
						mCommunicationManager.cancelExchange();
					}
				}
				break;
				case MSG_CLOSE:
				{
					if (mCommunicationManager != null) {
						mCommunicationManager.closeDevice();
					}
					// onClose is posted even when no manager was ever opened.
					if(mReaderDelegate != null)
						mMainHandler.post(new Runnable() {
							@Override
							public void run() {
								mReaderDelegate.onClose();
							}
						});
				}
				break;

				case MSG_FIRMWARE_UPDATE:
				{
					Bundle bundle = msg.getData();
					String filepath = (String)bundle.get("filepath");
					mCommunicationManager.downLoad(filepath, (DownloadCallback)msg.obj);
				}
				break;

				case MSG_OPEN_DUPLEX:
				{
					// With no manager, as after an open given a null deviceInfo and none before
					// it, the open fails at once.
					if (null == mCommunicationManager ) {
						if(mReaderDelegate != null) {
							mMainHandler.post(new Runnable() {
								@Override
								public void run() {
									mReaderDelegate.onOpenFail();
								}
							});
						}
					} else {
						String address = (String)(msg.obj);
						// Here the shared callback is handed over at open time, together with the
						// duplex mode.
						int result = mCommunicationManager.openDevice(address, mCommunicationCallback, CommunicationManagerBase.CommunicationMode.MODE_DUPLEX);
						if(result == 0) {
							if(mReaderDelegate != null) {
								mMainHandler.post(new Runnable() {
									@Override
									public void run() {
										mReaderDelegate.onOpenSucc();
									}
								});
							}
						} else {
							if(mReaderDelegate != null) {
								mMainHandler.post(new Runnable() {
									@Override
									public void run() {
										mReaderDelegate.onOpenFail();
									}
								});
							}
						}
					}
				}
				break;
			}
		}
	}
}
