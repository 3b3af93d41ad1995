package com.dalneren.sdk.utils.net;

import com.dalneren.sdk.bean.common.BaseResult;

/**
 * 网络请求回调，均在UI线程
 */
public interface AsyncTaskListener {

	/**
	 * 请求开始前
	 */
	void onTaskStart(int id);

	/**
	 * 收到返回；返回为空或无法解析时result为null
	 */
	void onTaskSuccess(int id, BaseResult result);

	/**
	 * 连接失败、超时等网络错误
	 */
	void onTaskFail(int id, Exception e);
}
