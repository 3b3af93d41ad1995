/*
 * Records the order of AsyncTaskListener callbacks in calls, together with the last result or
 * error. send drives one NetAsyncTask to its end under Robolectric. It executes the task, waits
 * for the background work, then runs the main looper so the outcome callback is delivered.
 */
package com.dalneren.sdk.utils.net;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dalneren.sdk.bean.common.BaseResult;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.http.message.BasicNameValuePair;

/** Sends one NetAsyncTask as the screens do and records the listener calls. */
class TaskRecorder implements AsyncTaskListener {

	final List<String> calls = new ArrayList<String>();
	BaseResult result;
	Exception error;

	@Override
	public void onTaskStart(int id) {
		calls.add("start");
	}

	@Override
	public void onTaskSuccess(int id, BaseResult result) {
		calls.add("success");
		this.result = result;
	}

	@Override
	public void onTaskFail(int id, Exception e) {
		calls.add("fail");
		this.error = e;
	}

	/** method null: the default constructor (POST). */
	static TaskRecorder send(String url, Class<? extends BaseResult> clazz, List<BasicNameValuePair> list, String method)
			throws Exception {
		TaskRecorder recorder = new TaskRecorder();
		NetAsyncTask task = method == null ? new NetAsyncTask(clazz, recorder, list)
				: new NetAsyncTask(clazz, recorder, list, method, 30 * 1000);
		task.execute(url);
		// onTaskStart has already run inside execute, before any background work can finish.
		assertEquals("[start]", recorder.calls.toString());
		// get returns once the background part is done, or throws after 60 seconds.
		task.get(60, TimeUnit.SECONDS);
		// The success or fail callback is posted to the main looper, and idling it runs that
		// callback here.
		shadowOf(Looper.getMainLooper()).idle();
		// Exactly one outcome callback must follow the start.
		assertEquals(2, recorder.calls.size());
		return recorder;
	}
}
