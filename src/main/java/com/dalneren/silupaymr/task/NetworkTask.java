package com.dalneren.silupaymr.task;

import android.os.AsyncTask;

import com.dalneren.silupaymr.entry.BaseRequest;
import com.dalneren.silupaymr.log.Logger;
import com.dalneren.silupaymr.network.AsyncTaskHandler;
import com.dalneren.silupaymr.util.CommonPreference;
import com.dalneren.silupaymr.util.Sign;
import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

/**
 * Posts a request entry to the gateway (CommonPreference.getCurrentHost()) as a signed form and
 * parses the JSON reply into the response class.
 */
public class NetworkTask<Params extends BaseRequest, Progress, Result> extends AsyncTask<Params, Progress, Result> {

	private final Class<? extends Result> responseClass;
	private AsyncTaskHandler<Params, Progress, Result> handler;
	private Exception exception;

	public NetworkTask(Class<? extends Result> responseClass) {
		this.responseClass = responseClass;
	}

	public AsyncTask<Params, Progress, Result> execute(AsyncTaskHandler<Params, Progress, Result> handler, Params... params) {
		this.handler = handler;
		return execute(params);
	}

	@Override
	protected void onPreExecute() {
		if (handler != null) {
			handler.onTaskStart();
		}
	}

	@Override
	protected Result doInBackground(Params... params) {
		try {
			String body = post(CommonPreference.getInstance().getCurrentHost(), toPairs(params[0]));
			Logger.e("response: " + body);
			return new Gson().fromJson(body, responseClass);
		} catch (Exception e) {
			Logger.exception(e);
			exception = e;
			return null;
		}
	}

	@Override
	protected void onProgressUpdate(Progress... values) {
		if (handler != null) {
			handler.onTaskProgress(values);
		}
	}

	@Override
	protected void onPostExecute(Result result) {
		if (handler == null) {
			return;
		}
		if (exception != null) {
			handler.onTaskFailed(null, exception);
		} else {
			handler.onTaskFinish(result);
		}
	}

	/**
	 * Every instance field that is set (the subclass's one where a name is shadowed), then the
	 * sign over them: with the merchant key, or before login (login, register) the default key.
	 */
	static List<BasicNameValuePair> toPairs(BaseRequest request) throws IllegalAccessException {
		List<BasicNameValuePair> pairs = new ArrayList<BasicNameValuePair>();
		Set<String> names = new HashSet<String>();
		for (Class<?> c = request.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				if (Modifier.isStatic(f.getModifiers()) || f.isSynthetic() || f.getName().equals("sign") || !names.add(f.getName())) {
					continue;
				}
				f.setAccessible(true);
				Object value = f.get(request);
				if (value != null) {
					pairs.add(new BasicNameValuePair(f.getName(), value.toString()));
				}
			}
		}
		CommonPreference pref = CommonPreference.getInstance();
		request.setSign(Sign.signNameValue(pairs, pref.isLogin() ? pref.getSecretKey() : Sign.screatKey));
		pairs.add(new BasicNameValuePair("sign", request.getSign()));
		return pairs;
	}

	private static String post(String url, List<BasicNameValuePair> pairs) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(30000);
			conn.setReadTimeout(60000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(URLEncodedUtils.format(pairs, "UTF-8").getBytes("UTF-8"));
			out.close();
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new java.io.IOException("HTTP " + conn.getResponseCode());
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			byte[] b = new byte[4096];
			for (int n; (n = in.read(b)) > 0;) {
				buf.write(b, 0, n);
			}
			in.close();
			return buf.toString("UTF-8");
		} finally {
			conn.disconnect();
		}
	}
}
