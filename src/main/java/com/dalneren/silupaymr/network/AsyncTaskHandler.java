/*
 * The callbacks come in order: start, any progress, then exactly one of finish or failed.
 */
package com.dalneren.silupaymr.network;

/**
 * Callbacks of a NetworkTask; all four run on the UI thread.
 */
public interface AsyncTaskHandler<Params, Progress, Result> {

	void onTaskStart();

	void onTaskProgress(Progress... values);

	/**
	 * This also receives a null result when the reply parses to null, since only an exception
	 * leads to onTaskFailed.
	 */
	void onTaskFinish(Result result);

	/**
	 * The request could not be sent or the reply not read (result is null then).
	 */
	void onTaskFailed(Result result, Exception e);
}
