/*
 * Runs one gateway request off the UI thread. toPairs flattens the request object into signed form
 * fields, doInBackground posts them and maps the JSON reply onto the response class, and
 * onPostExecute hands the outcome to the handler. The handler must be passed through
 * execute(handler, params); the plain execute leaves it null, and every callback is then skipped.
 * An exception in the background step is kept in a field, and that field decides whether
 * onTaskFailed or onTaskFinish runs.
 */
package com.dalneren.silupaymr.task;

import android.os.AsyncTask;

import com.dalneren.silupaymr.entry.BaseRequest;
import com.dalneren.silupaymr.log.Logger;
import com.dalneren.silupaymr.network.AsyncTaskHandler;
import com.dalneren.silupaymr.util.CommonPreference;
import com.dalneren.silupaymr.util.Sign;
import com.dalneren.sdk.utils.net.NetAsyncTask;
import com.google.gson.Gson;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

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

	/**
	 * The handler is stored before starting, because onPreExecute runs inside execute and needs
	 * it.
	 */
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
			// Only params[0] is sent, by POST with a 60000 ms timeout, to the host stored now;
			// DebugActivity can change that host between requests.
			String body = NetAsyncTask.request(CommonPreference.getInstance().getCurrentHost(), toPairs(params[0]), "POST", 60000);
			Logger.e("response: " + body);
			// Gson maps the body onto responseClass; a malformed body throws here and is handled
			// like a network failure.
			return new Gson().fromJson(body, responseClass);
		} catch (Exception e) {
			Logger.exception(e);
			// Kept for onPostExecute, which runs on the UI thread and chooses the callback from
			// this field.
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
		// Walks from the concrete class up to, but not including, Object, so a subclass's fields
		// are seen before inherited ones.
		for (Class<?> c = request.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				// names.add returns false for a name already seen, which drops a superclass field
				// shadowed by a subclass field; sign is skipped so it is never part of its own
				// input.
				if (Modifier.isStatic(f.getModifiers()) || f.isSynthetic() || f.getName().equals("sign") || !names.add(f.getName())) {
					continue;
				}
				f.setAccessible(true);
				Object value = f.get(request);
				// Null fields are left out of both the form and the signature.
				if (value != null) {
					pairs.add(new BasicNameValuePair(f.getName(), value.toString()));
				}
			}
		}
		CommonPreference pref = CommonPreference.getInstance();
		// Example: fields a=1 and b=null give pairs [a=1], the sign is computed over [a=1], and
		// the form becomes [a=1, sign=…]; the sign is also stored on the request.
		request.setSign(Sign.signNameValue(pairs, pref.isLogin() ? pref.getSecretKey() : Sign.screatKey));
		pairs.add(new BasicNameValuePair("sign", request.getSign()));
		return pairs;
	}
}
