/*
 * Runs a socket made by a subclass on a HandlerThread and reports each outcome to a SocketCallback
 * on the main looper. connect starts a fresh worker and queues the connect; send, receive and
 * disconnect queue onto the current worker, which handles them strictly in order, so a send and
 * the receive for its reply can be queued back to back. A received frame is a two-byte big-endian
 * length followed by that many bytes, and is delivered with its header. disconnect acts only while
 * connected, closes the streams and socket and ends the worker, after which connect or send start
 * another.
 */
package com.landicorp.mpos.socket;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

/**
 * 在工作线程中操作Socket，结果通过主线程回调
 */
public abstract class AbstractSocket {
	private final static String TAG = "AbstracSocket";

	/**
	 * Read on the main thread when each posted result runs; while it is null, results are dropped.
	 */
	private SocketCallback callback;
	/**
	 * Set by the worker on connect, cleared by connect() and by a completed disconnect;
	 * disconnect() uses it to decide whether to queue anything.
	 */
	private boolean connected = false;
	/**
	 * Null until the first connect or send, and again after a completed disconnect.
	 */
	private SocketHandler handler;
	private HandlerThread thread;

	public void setCallback(SocketCallback callback) {
		this.callback = callback;
	}

	/**
	 * Created with the object and bound to the main looper whatever thread constructs it.
	 */
	private Handler mainHandler = new Handler(Looper.getMainLooper());

	/**
	 * Called on the worker; an IOException or any other exception, including one from a null
	 * result when its streams are fetched, becomes CONNECTED_FIAILED.
	 */
	public abstract Socket createSocket() throws Exception;

	private class SocketHandler extends Handler {
		private final int connectWhat = 1;
		private final int sendWhat = 2;
		private final int receiveWhat = 3;
		private final int disconnectWhat = 4;

		public SocketHandler(Looper looper) {
			super(looper);
		}

		public void requestConnect() {
			Message msg = Message.obtain();
			msg.what = connectWhat;
			this.sendMessage(msg);
		}

		public void requestSend(byte[] data) {
			Message msg = Message.obtain();
			msg.what = sendWhat;
			msg.obj = data;
			Log.e(TAG, "向服务器发送:" + data.length + "字节");
			this.sendMessage(msg);
		}

		public void requestReceive() {
			Message msg = Message.obtain();
			msg.what = receiveWhat;
			this.sendMessage(msg);
		}

		public void requestDisconnect() {
			Message msg = Message.obtain();
			msg.what = disconnectWhat;
			this.sendMessage(msg);
		}

		/**
		 * Each worker holds its own streams and socket, null until its connect succeeds; a send
		 * before that reports SEND_FAILED.
		 */
		private InputStream inputStream;
		private OutputStream outputStream;
		private Socket socket;

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case connectWhat:
				try {
					socket = createSocket();
					inputStream = socket.getInputStream();
					outputStream = socket.getOutputStream();
					connected = true;
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							if (callback != null) {
								callback.onConnected();
							}
						}
					});
				} catch (IOException e) {
					Log.e(TAG, "建立连接失败:" + e.toString());
					connected = false;
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							if (callback != null) {
								callback.onError(SocketCallback.SocketError.CONNECTED_FIAILED);
							}
						}
					});
				} catch (Exception e) {
					Log.e(TAG, "建立连接失败:" + e.toString());
					connected = false;
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							if (callback != null) {
								callback.onError(SocketCallback.SocketError.CONNECTED_FIAILED);
							}
						}
					});
				}
				break;
			case sendWhat:
				try {
					final byte[] data = (byte[]) msg.obj;
					if (outputStream != null) {
						// After write and flush return, onSent receives the same array that was
						// queued.
						outputStream.write(data);
						outputStream.flush();
						mainHandler.post(new Runnable() {
							@Override
							public void run() {
								if (callback != null)
									callback.onSent(data);
							}
						});
					} else {
						Log.e(TAG, "发送数据失败:");
						mainHandler.post(new Runnable() {
							@Override
							public void run() {
								if (callback != null) {
									callback.onError(SocketCallback.SocketError.SEND_FAILED);
								}
							}
						});
					}
				} catch (IOException e) {
					Log.e(TAG, "发送数据失败e:" + e.toString());
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							if (callback != null) {
								callback.onError(SocketCallback.SocketError.SEND_FAILED);
							}
						}
					});
				}
				break;
			case receiveWhat:
				try {
					// 前两个字节为大端长度，其后为报文内容
					// readFully waits for every byte asked for, however the reply is split on the
					// way; a connection that ends first is a failed receive.
					DataInputStream in = new DataInputStream(inputStream);
					byte[] header = new byte[2];
					in.readFully(header, 0, 2);
					// Example: header bytes 0x01 0x2C give 1 * 256 + 44 = 300, so 300 more bytes
					// are read and buf holds 302; a zero length yields just the two header bytes,
					// and the largest length is 65535.
					int len = (header[0] & 0xff) * 256 + (header[1] & 0xff);
					byte[] body = new byte[len];
					if (len != 0) {
						in.readFully(body, 0, len);
					}

					final byte[] buf = new byte[len + 2];
					System.arraycopy(header, 0, buf, 0, header.length);
					System.arraycopy(body, 0, buf, 2, body.length);

					Log.e(TAG, "接收服务器返回:" + buf.length + "字节");
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							if (callback != null) {
								callback.onReceived(buf);
								Log.e(TAG, "mSocketHandler=" + handler);
							}
						}
					});
				} catch (Exception e) {
					// Covers a stream that ends early or fails, and a worker with no input stream
					// yet; each ends in RECEIIVE_FAILED.
					Log.e(TAG, "接收数据失败:" + e.toString());
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							if (callback != null) {
								callback.onError(SocketCallback.SocketError.RECEIIVE_FAILED);
							}
						}
					});
				}
				break;
			case disconnectWhat:
				try {
					Log.e(TAG, "disconnect...");
					// A worker whose connect failed has no socket to close.
					if (socket != null) {
						inputStream.close();
						outputStream.close();
						socket.close();
					}

					// Quitting the looper drops any requests still queued. Clearing handler and
					// thread, under the lock that connect() and send() hold, lets them start a fresh
					// worker later. A worker that connect() has already replaced leaves the fields,
					// and the callbacks, to the new one.
					synchronized (AbstractSocket.this) {
						getLooper().quit();
						if (handler != this)
							break;
						connected = false;
						handler = null;
						thread = null;
					}

					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							if (callback != null) {
								callback.onDisconnected();
							}
						}
					});
				} catch (IOException e) {
					// A close that throws skips the quit and the callback, so the worker and the
					// handler field stay in place.
					Log.e(TAG, "断开连接失败:" + e.toString());
					connected = false;
				}
				break;
			}
		}
	}

	/**
	 * 连接到指定地址的服务器
	 */
	public synchronized void connect() {
		// Reconnecting, while connected or after a failed connect, has the old worker close its
		// socket and quit before anything else it has queued, and always starts a new one before
		// the connect request is queued.
		if (handler != null) {
			Log.e(TAG, "mSocketConnect:" + connected);
			Log.e(TAG, "mSocketHandler:" + handler);
			connected = false;
			handler.sendMessageAtFrontOfQueue(Message.obtain(handler, handler.disconnectWhat));
			handler = null;
			thread = null;
		}
		thread = new HandlerThread("SocketOperator");
		thread.start();
		handler = new SocketHandler(thread.getLooper());
		handler.requestConnect();
	}

	/**
	 * 向服务器发送指定数据
	 * @param data
	 */
	public synchronized void send(byte[] data) {
		// Starts a worker without queuing a connect; only connect() queues one.
		if (handler == null) {
			thread = new HandlerThread("SocketOperator");
			thread.start();
			handler = new SocketHandler(thread.getLooper());
		}
		handler.requestSend(data);
	}

	/**
	 * 接收服务器数据
	 */
	public synchronized void receive() {
		// Queued after any send already waiting, so the read starts once that data has been
		// written.
		handler.requestReceive();
	}

	/**
	 * 断开与服务器连接
	 */
	public synchronized void disconnect() {
		// After a failed connect this is false and nothing is queued; connect() replaces that
		// worker instead.
		if (connected)
			handler.requestDisconnect();
	}
}
