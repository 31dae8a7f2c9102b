/*
 * Wraps a task's future so the optional callback hears onExecute on the executor thread just
 * before the work runs.
 */
package com.app.task;

import java.util.concurrent.FutureTask;

class ExecuteRunnable implements Runnable {

	private final TaskCallback mCallback;
	private final FutureTask mFuture;

	ExecuteRunnable(TaskCallback callback, FutureTask future) {
		mCallback = callback;
		mFuture = future;
	}

	@Override
	public void run() {
		if(mCallback != null) {
			mCallback.onExecute();
		}
		mFuture.run();
	}
}
