/*
 * Holds one shared single-thread executor, so tasks sent to it run one at a time in the order they
 * were submitted.
 */
package com.dalneren.sdk.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Config {

	/**
	 * 单线程执行器，设备搜索等阻塞操作依次在此执行
	 */
	public static final ExecutorService SINGLE_TASK_EXECUTOR = Executors.newSingleThreadExecutor();
}
