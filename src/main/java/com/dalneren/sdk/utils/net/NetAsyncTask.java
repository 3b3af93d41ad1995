/*
 * Runs one form request on AsyncTask's worker thread and reports the outcome on the UI thread.
 * onPreExecute reports the start, doInBackground fetches the body through the static request and
 * parses it with Gson into the given result class, and onPostExecute picks the fail or success
 * callback. The worker records a network exception in failReason, which onPostExecute reads
 * afterwards; AsyncTask's ordering of these callbacks is what makes that hand-off work. Each
 * instance takes a fresh id so a listener can tell concurrent requests apart.
 */
package com.dalneren.sdk.utils.net;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.dalneren.sdk.bean.common.BaseResult;
import com.dalneren.sdk.utils.Logst;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

/**
 * 向网关发送表单请求（UTF-8），把返回的JSON解析为指定的返回类。
 * 返回为空或无法解析时回调onTaskSuccess(id, null)；连接失败、超时回调onTaskFail。
 */
public class NetAsyncTask extends AsyncTask<String, Void, BaseResult> {

	private static final int DEFAULT_TIMEOUT = 20 * 1000;

	/**
	 * Shared by all tasks; incrementAndGet starts ids at 1 and keeps them unique across threads.
	 */
	private static final AtomicInteger TASK_ID = new AtomicInteger();

	private final Class<? extends BaseResult> clazz;
	private final AsyncTaskListener listener;
	private final List<BasicNameValuePair> params;
	private final String method;
	private final int timeout;
	private final int id = TASK_ID.incrementAndGet();
	/**
	 * Written on the worker thread and read in onPostExecute; a non-null value there means the
	 * network step threw.
	 */
	private Exception failReason;

	public NetAsyncTask(Class<? extends BaseResult> clazz, AsyncTaskListener listener, List<BasicNameValuePair> params) {
		this(clazz, listener, params, "POST", DEFAULT_TIMEOUT);
	}

	public NetAsyncTask(Class<? extends BaseResult> clazz, AsyncTaskListener listener, List<BasicNameValuePair> params,
			String method, int timeout) {
		this.clazz = clazz;
		this.listener = listener;
		this.params = params;
		this.method = method;
		this.timeout = timeout;
	}

	@Override
	protected void onPreExecute() {
		listener.onTaskStart(id);
	}

	@Override
	protected BaseResult doInBackground(String... urls) {
		String body;
		try {
			// execute must be given at least one URL; any URLs after the first are ignored.
			body = request(urls[0], params, method, timeout);
		} catch (Exception e) {
			Logst.e("请求失败：" + e);
			failReason = e;
			return null;
		}
		// An HTTP error status is not a failure here: its body arrives as well and goes through
		// the same parse as a normal reply.
		Logst.e("返回：" + body);
		if (TextUtils.isEmpty(body)) {
			return null;
		}
		try {
			// Gson fills only fields whose names match the JSON keys, so reply keys must match the
			// result class's field names, such as rsp_code.
			return new Gson().fromJson(body, clazz);
		} catch (JsonParseException e) {
			Logst.e("返回数据无法解析：" + e);
			return null;
		}
	}

	@Override
	protected void onPostExecute(BaseResult result) {
		// Only failReason separates the two callbacks, because empty or unparsable bodies also
		// produce a null result.
		if (failReason != null) {
			listener.onTaskFail(id, failReason);
		} else {
			listener.onTaskSuccess(id, result);
		}
	}

	/** Sends the form (GET: as the query) and returns the reply body; the app's NetworkTask posts through it too. */
	public static String request(String url, List<BasicNameValuePair> params, String method, int timeout) throws Exception {
		// Values are encoded as UTF-8; e.g. pairs a=1 and b=x y become a=1&b=x+y. The same string
		// serves as query or POST body.
		String query = URLEncodedUtils.format(params, "UTF-8");
		boolean get = "GET".equalsIgnoreCase(method);
		if (get) {
			// Uses & when the URL already has a query, so /p?x=1 becomes /p?x=1&a=1.
			url = url + (url.contains("?") ? "&" : "?") + query;
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(timeout);
			conn.setReadTimeout(timeout);
			// Any method other than GET, in any letter case, is sent as POST.
			conn.setRequestMethod(get ? "GET" : "POST");
			if (!get) {
				// setDoOutput must come before getOutputStream. The body is written and closed
				// before getResponseCode sends the request.
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				OutputStream out = conn.getOutputStream();
				out.write(query.getBytes(StandardCharsets.UTF_8));
				out.close();
			}
			// Statuses of 400 and up are read from the error stream, so their body is returned
			// rather than getInputStream throwing. A null error stream gives "", which
			// doInBackground treats as no result.
			InputStream in = conn.getResponseCode() >= 400 ? conn.getErrorStream() : conn.getInputStream();
			if (in == null) {
				return "";
			}
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			byte[] b = new byte[4096];
			int n;
			while ((n = in.read(b)) != -1) {
				buf.write(b, 0, n);
			}
			in.close();
			// The whole body is buffered before decoding, so UTF-8 characters split across
			// 4096-byte reads still decode correctly.
			return new String(buf.toByteArray(), StandardCharsets.UTF_8);
		} finally {
			// Runs on every path, including when connecting, writing or reading throws and the
			// exception passes to the caller.
			conn.disconnect();
		}
	}
}
