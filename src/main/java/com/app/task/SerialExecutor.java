/*
 * Backs execution with one single-thread ExecutorService; its thread is a daemon, so queued work
 * does not keep the JVM alive.
 */
package com.app.task;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 在一个后台线程上按提交顺序逐个执行任务
 */
class SerialExecutor implements Executor {

	private final ExecutorService mThread = Executors.newSingleThreadExecutor(runnable -> {
		Thread thread = new Thread(runnable, "BackgroundTask");
		thread.setDaemon(true);
		return thread;
	});

	@Override
	public void execute(Runnable runnable) {
		mThread.execute(runnable);
	}
}
